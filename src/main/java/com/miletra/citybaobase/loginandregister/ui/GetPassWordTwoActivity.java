/*
 * Second step of password recovery: it sends a verification code to the phone number passed in as
 * the IPhoneNum extra and checks what the user types against it. setDate starts a 60-second
 * countdown on a Timer and requests a text-message code straight away. The resend button and the
 * voice-code link request new codes, and only the resend button also restarts the countdown. Each
 * request is AES-encoded JSON posted through HttpProxy, and success decodes the returned code into
 * mMessageCode. The confirm button is enabled only at exactly six typed characters. It compares
 * the input with that stored code locally and, on a match, opens GetPassWordThreeActivity with the
 * phone number.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：找回密码获得验证码
 */
public class GetPassWordTwoActivity extends BaseActivity implements NetWorkInterface {

    private Button mGetCodeB, mReadyRegisterB;
    private TextView mIphoneNumTV, mTitleTV;
    private EditText mMessageCodeET;
    private LinearLayout mVoiceLL;
    /**
     * Code decoded from the latest successful response. It is null until one arrives, so
     * confirming before then always shows the error toast.
     */
    private String mMessageCode;
    /**
     * Seconds left in the countdown. It is decremented once per tick inside UI-thread runnables
     * and reset to 60 on resend.
     */
    private int mTime = 60;
    private Timer mTimerT = new Timer();
    private static final String TAG = "GetPassWordTwoActivity";
    /**
     * Timer that drives the countdown; it is replaced by a fresh Timer on each resend.
     */
    private Timer timer = new Timer();
    /**
     * Current countdown task. When the count reaches zero, the runnable cancels whatever task this
     * field holds at that moment.
     */
    TimerTask task;
    String num;
    /**
     * smsType values sent to the server. getMessgaeCode picks the message template only for "1"
     * and the voice template for anything else.
     */
    private final String SMSTYPEMESSAGE = "1";
    private final String SMSTYPEVOICE = "3";
    private TextView getPwdText;

    @Override
    protected void findView() {
        setContentView(R.layout.register_second);
        mGetCodeB = (Button) findViewById(R.id.mGetCodeB);

        mReadyRegisterB = (Button) findViewById(R.id.mReadyRegisterB);
        mIphoneNumTV = (TextView) findViewById(R.id.phone);
        mTitleTV = (TextView) findViewById(com.yongchun.library.R.id.title);
        mMessageCodeET = (EditText) findViewById(R.id.mMessageCodeET);
        mVoiceLL = (LinearLayout) findViewById(R.id.mVoiceLL);
        getPwdText = (TextView) findViewById (R.id.voice_register);
    }

    @Override
    protected void setDate() {
        mTitleTV.setText("设置密码");
        Toast.makeText(this, "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
        // num must be read before getMessgaeCode runs below, because the request body takes the
        // phone number from it.
        num = getIntent().getStringExtra("IPhoneNum");
        mIphoneNumTV.setText(num);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v(TAG, s + "  " + s.length());
                // Exactly six characters enables confirm; any other length (5 or 7, say) disables
                // it and restores the grey background.
                if (s.length() == 6) {
                    mReadyRegisterB.setEnabled(true);
                    mReadyRegisterB.setBackgroundResource(R.drawable.button_corner);
                } else {
                    mReadyRegisterB.setEnabled(false);
                    mReadyRegisterB.setBackgroundResource(R.drawable.button_no_background);

                }
            }
        };
        mMessageCodeET.addTextChangedListener(textWatcher);
        mReadyRegisterB.setEnabled(false);
        // Resend stays disabled until the countdown reaches zero.
        mGetCodeB.setEnabled(false);

        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so view changes and mTime
                // updates are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: the first tick at delay 0 shows 60, and each second lowers it by
                        // one. On the 61st tick, about 60 s in, mTime is 0: resend is enabled, the
                        // voice link appears and the task cancels itself.
                        if (mTime <= 0) {
                            mGetCodeB.setEnabled(true);
                            mGetCodeB.setText(getString(R.string.resend));
                            mVoiceLL.setVisibility(View.VISIBLE);
                            task.cancel();
                        } else {
                            mGetCodeB.setEnabled(false);
                            mGetCodeB.setText(getString(R.string.later_try, mTime));
                        }
                        mTime--;
                    }
                });
            }
        };
        // Zero initial delay and a 1000 ms period, so the label is set immediately and then once
        // per second.
        timer.schedule(task, 0, 1000);
        // Requests the first text-message code right after the countdown starts.
        getMessgaeCode(SMSTYPEMESSAGE);
    }

    @Override
    protected void control() {
        mReadyRegisterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comparison is exact and case-sensitive, and it happens on the device against
                // the decoded code.
                if (mMessageCode != null && mMessageCode
                        .equals(mMessageCodeET.getText().toString())) {
                    Intent intent = new Intent(GetPassWordTwoActivity.this,
                            GetPassWordThreeActivity.class);
                    // The TextView holds num from setDate. It becomes the mPhone extra read by
                    // GetPassWordThreeActivity.
                    intent.putExtra("mPhone",mIphoneNumTV.getText().toString());
                    startActivity(intent);
                }else {
                    Toast.makeText(getApplicationContext(),"输入验证码错误",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //点击语音验证
        getPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A voice request neither restarts the countdown nor disables anything, so it can
                // be clicked repeatedly.
                getMessgaeCode(SMSTYPEVOICE);
                Toast.makeText(getApplicationContext(),"语言验证服务启动中，请等待来电",Toast.LENGTH_SHORT).show();
            }
        });

        mGetCodeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
                // This button is enabled only after the previous task has cancelled itself, so
                // restarting here leaves a single countdown running.
                timer = new Timer();
                mTime = 60;
                getMessgaeCode(SMSTYPEMESSAGE);
                task = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mTime <= 0) {
                                    mGetCodeB.setEnabled(true);
                                    mGetCodeB.setText("重新发送");
                                    mVoiceLL.setVisibility(View.VISIBLE);
                                    task.cancel();
                                } else {
                                    mGetCodeB.setEnabled(false);
                                    mGetCodeB.setText("重新发送");
                                    mGetCodeB.setText(getString(R.string.later_try, mTime));
                                }
                                mTime--;
                            }
                        });
                    }
                };
                timer.schedule(task, 0, 1000);
            }
        });

    }


    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }


    private void getMessgaeCode(String mMessageType) {
        JSONObject json = new JSONObject();
        try {
            json.put("userPhone",num);
            json.put("smsType",mMessageType);
            json.put("signName","城市宝");
            // The template is chosen by the type string, so "3" and any other value get the voice
            // template.
            if (mMessageType.equals("1")){
                json.put("templateCode","SMS_8265825");
            }else{
                json.put("templateCode","TTS_9575142");
            }
            //发送服务器加密前数据
            Log.v(TAG,"加密前==>"+json.toString());
            // The whole JSON is AES-encoded, and the request body is that ciphertext rather than
            // the JSON.
            String temp= AES.encode(json.toString());
            //发送服务器加密后数据
            Log.v(TAG,"加密后==>"+temp);
            HttpProxy mHttpProxy =new HttpProxy();
            // Message and voice requests both use action 0, so both replies reach the same success
            // handler.
            mHttpProxy.makePost(this,temp,"http://api.smsgate.example:8061/sdk/sms/getCode",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void success(String resultmsg, int action) {
        Log.v(TAG,"原始数据==》"+resultmsg);
        try {
            JSONObject j=new JSONObject(resultmsg);
            // errCode 0 means the reply carries the code. Any other value shows the rate-limit
            // toast, whatever the real cause.
            if (j.getInt("errCode")==0){
                Log.v(TAG,"解密前==》"+j.getString("data"));
                // Overwrites any earlier code, so only the code from the most recent successful
                // reply is accepted.
                mMessageCode=AES.decode(j.getString("data"));
            }else{
                Toast.makeText(this,"发送过于频繁，请60秒之后再发送",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failed(String resultMes, int action) {
        // The proxy's failure message is shown unchanged, and mMessageCode stays as it was.
        Toast.makeText(this, resultMes, Toast.LENGTH_SHORT).show();
    }

}
