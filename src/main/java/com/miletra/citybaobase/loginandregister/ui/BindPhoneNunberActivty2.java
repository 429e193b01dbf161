/*
 * Lets the user enter the verification code for the number passed from BindPhoneNunberActivty and,
 * when it matches, moves on to BindPhoneNunberActivty3. setDate() reads the number and the
 * expected code from the intent, enables the confirm button only for six-character input, and
 * starts a 60-second countdown that blocks the resend button. The resend button restarts the
 * countdown and requests a new SMS code; the voice link, revealed when a countdown ends, requests
 * a voice code. Each successful request replaces mMessageCode, the value the confirm button checks
 * the entry against on the device.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Context;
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

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.standard.login_new.net.VerificationCodeModel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindPhoneNunberActivty2 extends BaseActivity implements NetWorkInterface {
    private static final String TAG = "BindPhoneNunberActivty2";
    String num; //从前页传递过来的手机号码
    private Button mReadyRegisterB;//注册
    private final String SMSTYPEMESSAGE = "1";//验证码短信
    private final String SMSTYPEVOICE = "3";//语音验证短信

    private LinearLayout mVoiceLL;//语音验证
    private TextView getPwdText;//语音验证

    private TextView mIphoneNum;
    private Context mContext;

    private EditText mMessageCodeET;//验证码

    private String mMessageCode;//验证码
    private TextView mTittle;
    private Button mGetCodeB;
    /**
     * Seconds left in the countdown. Each tick decrements it once, and the resend button resets it
     * to 60.
     */
    private int mTime=60;
    /**
     * Shared by the countdown, success() and failed(). Because cancel() leaves a Timer unable to
     * take new tasks, the resend button creates a fresh one before scheduling.
     */
    private Timer timer=new Timer();
    /**
     * Current countdown task; each task cancels itself through this field once mTime reaches 0.
     */
    TimerTask task ;
    @Override
    public void success(String s, int action) {
        Log.v(BindPhoneNunberActivty2.class.getSimpleName(),"原始数据==》"+s);
        try {
            JSONObject j =new JSONObject(s);
            // code 1 replaces the expected code with the one returned; any other code is shown as
            // a send-too-often message.
            if(j.getInt("code")==1) {
                mMessageCode =  j.getString("data");

            }else{
                Toast.makeText(this,"发送过于频繁，请60秒之后再试",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure stops the countdown, so the resend button keeps whatever state the
            // last tick gave it.
            timer.cancel();
        }
    }

    @Override
    public void failed(String s, int action) {
        Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
        timer.cancel();
    }


    @Override
    protected void findView() {
        setContentView(R.layout.bind_phone_layout_two);
        mContext=this;
        mGetCodeB=(Button)findViewById(R.id.mGetCodeB);
        mReadyRegisterB=(Button)findViewById(R.id.mReadyRegisterB);
        mIphoneNum=(TextView)findViewById(R.id.phone);
        mMessageCodeET=(EditText)findViewById(R.id.mMessageCodeET);
        mVoiceLL=(LinearLayout)findViewById(R.id.mVoiceLL);
        getPwdText=(TextView)findViewById(R.id.voice_register);
        mTittle=(TextView)findViewById(com.yongchun.library.R.id.title);
    }

    @Override
    protected void setDate() {
        num= getIntent().getStringExtra("IPhoneNum");
        // Code received by the previous screen. It is null when that screen sent no VerCode extra,
        // and confirm then fails until a new code arrives.
        mMessageCode=getIntent().getStringExtra("VerCode");
        mIphoneNum.setText(num);
        mTittle.setText("绑定手机");
        getPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextWatcher textWatcher=new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v(TAG, s+"  "+s.length());
                // Only exactly six characters enable confirm. Five or seven characters disable it
                // again and switch back to the inactive background.
                if(s.length() == 6){
                    mReadyRegisterB.setEnabled(true);
                    mReadyRegisterB.setBackgroundResource(R.drawable.button_corner);
                }else{
                    mReadyRegisterB.setEnabled(false);
                    mReadyRegisterB.setBackgroundResource(R.drawable.button_no_background);
                }
            }
        };
        mMessageCodeET.addTextChangedListener(textWatcher);
        // Starts disabled because the watcher only runs after the first edit.
        mReadyRegisterB.setEnabled(false);
        Toast.makeText(getApplicationContext(), "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
        // Disabled up front so resend cannot be tapped before the first tick runs.
        mGetCodeB.setEnabled(false);
        // Timer callbacks run on the timer's background thread, so each tick posts its view
        // updates to the main thread.
        task=new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: ticks at 0 s, 1 s and so on show 60, 59 and so on. The tick at
                        // about 60 s sees mTime at 0, re-enables resend, reveals the voice option
                        // and cancels itself, leaving mTime at -1.
                        if(mTime<=0){
                            mGetCodeB.setEnabled(true);
                            mGetCodeB.setText(getString(R.string.resend));
                            mVoiceLL.setVisibility(View.VISIBLE);
                            task.cancel();
                        }else{
                            mGetCodeB.setEnabled(false);
                            mGetCodeB.setText(getString(R.string.later_try, mTime));
                        }
                        mTime--;
                    }
                });
            }
        };
        // No initial delay, so the first label appears at once, then the label updates once a
        // second.
        timer.schedule(task, 0, 1000);
    }

    /**
     * Sends num and the given type to the code endpoint; the answer is handled on the main thread
     * in onNext.
     */
    private void getMessgaeCode(final String mMessageType) {

        JSONObject json = new JSONObject();
        String requestJson = "";
        try {
            json.put("userPhone", num);
            json.put("smsType", mMessageType);
            json.put("signName", "城市宝");
            // Type "1" selects the text-message template; the voice type "3", or any other value,
            // gets the voice template.
            if(mMessageType.equals("1"))
                json.put("templateCode", "SMS_75795097");
            else
                json.put("templateCode", "TTS_9575142");
            requestJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        VerificationCodeModel codeModel = retrofit.create(VerificationCodeModel.class);
        Observable<String> stringObservable = codeModel.verCode(requestJson);
        stringObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.v(BindPhoneNunberActivty2.class.getSimpleName(), String.valueOf(e.getMessage()));

                    }

                    @Override
                    public void onNext(String s) {
                        Log.v(BindPhoneNunberActivty2.class.getSimpleName(), "验证码信息" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // code 1 replaces mMessageCode, so only the newest code is accepted.
                            // 11033 is reported as the request limit being reached, and anything
                            // else as a general failure; in both of those cases the previously
                            // stored code stays valid.
                            if (jsonObject.getInt("code") == 1) {
                                String data = jsonObject.getString("data");
                                mMessageCode = data;
                            } else if (jsonObject.getInt("code") == 11033) {
                                Toast.makeText(mContext, "获取验证码次数已达上限", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "获取验证码失败!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    protected void control() {
        getPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A voice request does not restart the countdown or change the resend button.
                getMessgaeCode(SMSTYPEVOICE);
                Toast.makeText(getApplicationContext(), "语言验证服务启动中，请等待来电", Toast.LENGTH_SHORT).show();
            }
        });

        mReadyRegisterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on the device against the stored code; while no code has been
                // received it is null and every entry fails.
                if (mMessageCode != null && mMessageCode.equals(mMessageCodeET.getText().toString())) {
                    Intent intent = new Intent(BindPhoneNunberActivty2.this, BindPhoneNunberActivty3.class);
                    // Passes the number shown on screen, which is the IPhoneNum extra read in
                    // setDate.
                    intent.putExtra("mPhone", mIphoneNum.getText().toString());
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "输入验证码错误", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mGetCodeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
                // The old timer may already be cancelled by success() or failed(), so a new one is
                // made. mTime is reset before the task is scheduled so the first tick shows 60.
                timer=new Timer();
                mTime=60;
                getMessgaeCode(SMSTYPEMESSAGE);
                task=new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mTime<=0){
                                    mGetCodeB.setEnabled(true);
                                    mGetCodeB.setText("重新发送");
                                    mVoiceLL.setVisibility(View.VISIBLE);
                                    task.cancel();
                                }else{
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
        // Closes without the slide-out animation used by the first screen's back handler.
        finish();
    }
}
