/*
 * Phone verification step. On opening, it shows the number from the "IPhoneNum" extra, starts a
 * 60-second resend countdown and requests an SMS code at once. The request JSON is AES-encrypted
 * and posted. success decrypts the returned data into mMessageCode, which the register button
 * compares with the typed code before passing the phone on to RegisterThreeActivity as "mPhone". A
 * java.util.Timer ticks every second and posts onto the UI thread, so mTime, task and the button
 * change only on the main thread. Errors cancel the timer and re-enable resend at once; a
 * countdown that runs out also reveals the voice-code option.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Intent;
import android.graphics.Paint;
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
 * 验证手机页面
 */
public class RegisterTwoActivity extends BaseActivity implements NetWorkInterface {
    /**
     * smsType values sent with the request. getMessgaeCode picks the template by comparing with
     * the literal "1", so any other type gets the second template.
     */
    private final String SMSTYPEMESSAGE = "1";
    private final String SMSTYPEVOICE = "3";

    private static final String TAG = "RegisterTwoActivity";
    private Button mReadyRegisterB, mGetCodeB;
    /**
     * Stays null until a successful reply, so before then the register button rejects every input.
     */
    private String mMessageCode;//解密验证码
    String num;
    private TextView mIphoneNum,getPwdText;
    private EditText mMessageCodeET;
    /**
     * Seconds left in the countdown; reset to 60 on each resend, it ends at -1 after the last
     * tick.
     */
    private int mTime = 60;
    /**
     * Replaced by a new Timer on each resend, because a cancelled java.util.Timer cannot schedule
     * tasks again, and failed cancels it.
     */
    private Timer timer = new Timer();
    TimerTask task;
    private LinearLayout mVoiceLL;

    @Override
    public void success(String json, int value) {
        Log.v(TAG, "原始数据==》" + json);
        try {
            JSONObject j = new JSONObject(json);
            // errCode 0 means a code was issued; any other errCode gets the "too frequent, wait 60
            // seconds" toast, and the countdown keeps running.
            if (j.getInt("errCode") == 0) {
                Log.v(TAG, "解密前==》" + j.getString("data"));
                mMessageCode = AES.decode(j.getString("data"));
            } else {
                Toast.makeText(this, "发送过于频繁，请60秒之后再试", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            timer.cancel();
            mGetCodeB.setEnabled(true);
            mGetCodeB.setText(getString(R.string.resend));
        }
    }

    /**
     * Stops the timer thread and turns the button back into resend at once; unlike a finished
     * countdown, this does not reveal the voice option.
     */
    @Override
    public void failed(String msg, int value) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        timer.cancel();
        mGetCodeB.setEnabled(true);
        mGetCodeB.setText(getString(R.string.resend));
    }

    @Override
    protected void findView() {
        setContentView(R.layout.login_registertwo);
        mGetCodeB = (Button) findViewById(R.id.mGetCodeB);
        mReadyRegisterB = (Button) findViewById(R.id.mReadyRegisterB);
        mIphoneNum = (TextView) findViewById(R.id.phone);
        mMessageCodeET = (EditText) findViewById(R.id.mMessageCodeET);
        mVoiceLL = (LinearLayout) findViewById(R.id.mVoiceLL);
        getPwdText=(TextView) findViewById(R.id.voice_register);
    }

    /**
     * Relies on findView having bound the views. It both starts the countdown and fires the first
     * SMS request, so each run sends one code.
     */
    @Override
    protected void setDate() {
         num = getIntent().getStringExtra("IPhoneNum");
        mIphoneNum.setText(num);
        //给获取语音验证码添加下划线
        getPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v(TAG, s + "  " + s.length());
                // Exactly six characters enable the button and give it the active background; five
                // or seven disable it again. The watcher fires only on edits, which is why the
                // button is also disabled explicitly after it is attached.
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
        //默认不可点击按钮;
        mReadyRegisterB.setEnabled(false);
        Toast.makeText(getApplicationContext(), "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
        //按钮设置60秒倒计时
        mGetCodeB.setEnabled(false);
        // Runs immediately, then every 1000 ms. The first tick shows 60 and leaves mTime at 59;
        // the 60th tick, about 59 s in, shows 1. The 61st tick sees 0, so it enables resend,
        // reveals the voice option and cancels this task, leaving mTime at -1.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTime <= 0) {
                            mGetCodeB.setEnabled(true);
                            mGetCodeB.setText(getString(R.string.resend));
                            mVoiceLL.setVisibility(View.VISIBLE);
                            // Cancels only this task; the Timer thread stays alive until
                            // timer.cancel() is called.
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
        timer.schedule(task, 0, 1000);
        getMessgaeCode(SMSTYPEMESSAGE);
    }

    /**
     * Reads the phone from num, so it needs setDate to have run. The whole JSON, phone included,
     * is AES-encrypted, and the ciphertext is the POST body; the reply arrives in success or
     * failed.
     */
    private void getMessgaeCode(String mMessageType) {
        JSONObject json = new JSONObject();
        try {
            json.put("userPhone", num);
            json.put("smsType", mMessageType);
            json.put("signName", "城市宝");
            if (mMessageType.equals("1")) {
                json.put("templateCode", "SMS_8265825");
            }else {
                json.put("templateCode", "TTS_9575142");
            }
            Log.v(TAG, "加密前==>" + json.toString());
            String s = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + s);

            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(RegisterTwoActivity.this, s, "http://api.smsgateway.example:8061/sdk/sms/getCode", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void control() {
        // Requests a voice code without restarting the countdown. The link's container becomes
        // visible only after a countdown runs out.
        getPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessgaeCode(SMSTYPEVOICE);
                Toast.makeText(getApplicationContext(), "语言验证服务启动中，请等待来电", Toast.LENGTH_SHORT).show();
            }
        });
        // Compares the input with the decrypted code as an exact string. The phone passed on is
        // the displayed text that setDate copied from the IPhoneNum extra.
        mReadyRegisterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断验证码
                if (mMessageCode != null && mMessageCode.equals(mMessageCodeET.getText().toString())) {
                    Intent intent = new Intent(RegisterTwoActivity.this, RegisterThreeActivity.class);
                    intent.putExtra("mPhone",mIphoneNum.getText().toString());
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "输入验证码错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Clickable only after a countdown ends or an error stops the timer, since the button is
        // disabled while it runs. The handler creates a fresh Timer, resets mTime to 60 and
        // requests a new SMS, then schedules a new tick task.
        mGetCodeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
                timer = new Timer();
                mTime = 60;
                getMessgaeCode(SMSTYPEMESSAGE);
                task = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same tick logic as in setDate, except that the zero branch sets
                                // a literal label rather than R.string.resend.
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

    /**
     * Closes the screen directly; the public View parameter matches an android:onClick handler
     * signature.
     */
    public void back(View view) {
        finish();
    }
}
