/*
 * Drives a forgot-password screen: the user enters a phone number, asks for an SMS code, types it
 * back, and on a match moves to the next password step. A click on the get-code button first
 * checks the number's format, then asks the server whether the number is registered; only a reply
 * whose "data" is 1 starts a 60-second countdown, and subscribing to that countdown also fires the
 * code request. A successful code reply stores the returned code and its phone number in mCode and
 * mCodePhone, which the next button later compares against and forwards. Each request builds its
 * own Retrofit client against Config.LOGIN_URL.
 */
package com.miletra.standard.login_new;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.jakewharton.rxbinding.view.RxView;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.citybaobase.loginandregister.ui.GetPassWordThreeActivity;
import com.miletra.standard.login_new.net.VerificationCodeModel;
import com.miletra.standard.utils.ProgressBarUtils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ForgetPwdActivity extends BaseActivity {

    private static String TAG = "ForgetPwd";

    @BindView(R.id.iphone)
    EditText phone;
    @BindView(R.id.clear)
    RelativeLayout clear;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.get_vercode)
    Button getCode;
    @BindView(R.id.yanzheng_btn)
    Button next;
    @BindView(com.yongchun.library.R.id.title)
    TextView mTitle;

    /**
     * Set only by checkNumberPatten, and only when a number passes the format check.
     */
    private String mPhone="";
    private Context mContext;
    private ProgressBarUtils utils;
    /**
     * Stays null until a code request succeeds, so before that the next button rejects any entry,
     * because equals against null is false.
     */
    private String mCode;
    /**
     * Captured together with mCode when the reply arrives, so editing the phone field afterwards
     * does not change which number is forwarded.
     */
    private String mCodePhone;//验证码发送到的手机号

    @Override
    protected void findView() {
        // The layout must be set before ButterKnife.bind, because binding looks the views up in
        // the content view.
        setContentView(R.layout.forget_pwd_layout);
        ButterKnife.bind(this);
        mContext = this;
        // Created after mContext is assigned because it needs the context.
        utils = new ProgressBarUtils(mContext);
    }

    @Override
    protected void setDate() {
        mTitle.setText("找回密码");
        // All three views share one click handler, which dispatches on the view id.
        handleClickEvent(clear);
        handleClickEvent(getCode);
        handleClickEvent(next);
    }

    @Override
    protected void control() {

    }

    public void handleClickEvent(final View view){
        // throttleFirst lets one click through and drops any further clicks in the next 500 ms, so
        // a double tap does not send two requests; errors are ignored.
        RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {
                switch (view.getId()){
                    case R.id.clear:
                        phone.setText("");
                        break;
                    case R.id.get_vercode:
                        // A failed format check shows its own toast, so nothing more is done here.
                        if (checkNumberPatten(phone.getText().toString())) {
                            checkPhoneExist(phone.getText().toString());
                        }
                        break;

                    case R.id.yanzheng_btn:
                        // Both fields must be non-empty, otherwise the click does nothing and
                        // shows no message.
                        if (!phone.getText().toString().isEmpty() && !code.getText().toString().isEmpty()){
                            // The typed text is compared exactly as entered, with no trimming.
                            if (code.getText().toString().equals(mCode)){
                                Intent i = new Intent();
                                i.setClass(ForgetPwdActivity.this, GetPassWordThreeActivity.class);
                                // Forwards the number the code was sent to, not the one now in the
                                // field.
                                i.putExtra("mPhone", mCodePhone);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                                // Finishing this screen means going back from the next step does
                                // not return here.
                                finish();
                            }else {
                                Toast.makeText(mContext, "您输入的验证码有误", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows the progress bar, then posts {"userPhone": phone} as a string body to the registration
     * check; completion, error and the reply each hide the bar.
     */
    public void checkPhoneExist(final String phone) {
        utils.initProgress().show();
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        VerificationCodeModel codeModel = retrofit.create(VerificationCodeModel.class);
        try {
            JSONObject j = new JSONObject();
            j.put("userPhone", phone);
            String data = j.toString();
            // The call runs on a fresh thread and results arrive on the main thread, so the
            // callbacks can show toasts and start the countdown.
            codeModel.checkPhoneRegisted(data)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {
                            utils.hide();
                        }

                        @Override
                        public void onError(Throwable e) {
                            utils.hide();
                            e.printStackTrace();
                            Log.v(TAG, String.valueOf(e.getMessage()));
                        }

                        @Override
                        public void onNext(String s) {
                            utils.hide();
                            Log.v(TAG, s);
                            JSONObject j = null;
                            try {
                                j = new JSONObject(s);
                                // A reply without a "data" key counts as 0: {"data":1} leads to
                                // getVerCode, while {"code":1} shows the not-registered toast.
                                int data = 0;
                                if (j.has("data")) {
                                    data = j.getInt("data");
                                }

                                if (data == 1) {
                                    getVerCode(phone);
                                } else {
                                    Toast.makeText(mContext, "该帐号尚未注册", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribing runs doOnSubscribe once, firing the SMS request and its toast; each tick then
     * shows the seconds left on the button, and completion re-enables it.
     */
    public void getVerCode(String phone) {
        RxCountDown().doOnSubscribe(new Action0() {
            @Override
            public void call() {
                //1 表示短信验证码，其他表示语音验证码
                getVerCodeFromNet("1", phone);
                Toast.makeText(mContext, "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
            }
        }).subscribe(new Observer<Integer>() {
            @Override
            public void onCompleted() {
                // -1 is below zero, so setVerCodeCount takes its re-enable branch.
                setVerCodeCount(-1);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Integer integer) {
                setVerCodeCount(integer);
            }
        });
    }

    /**
     * messageType "1" selects the SMS template and any other value selects the voice template; the
     * body carries phone, type, sign name and template.
     */
    public void getVerCodeFromNet(String messageType, String phone) {
        JSONObject json = new JSONObject();
        String s = "";
        try {
            json.put("userPhone", phone);
            json.put("smsType", messageType);
            json.put("signName", "城市宝");
            if (messageType.equals("1")) {
                json.put("templateCode", "SMS_75795097");
            } else {
                json.put("templateCode", "TTS_9575142");
            }
            s = json.toString();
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
        // The countdown keeps running whatever this request returns, since getVerCode started it
        // separately.
        codeModel.verCode(s).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.v(TAG, String.valueOf(e.getMessage()));
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.v(TAG, "验证码信息" + jsonObject.optInt("code"));
                    // Code 1 carries the verification code in "data"; 11033 gets the limit-reached
                    // toast and any other code gets the generic failure toast. A missing "code"
                    // key throws, is caught below, and shows no toast.
                    if (jsonObject.getInt("code") == 1) {
                        mCode = jsonObject.getString("data");
                        mCodePhone = phone;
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

    /**
     * Negative values restore the enabled background and resend text; any other value disables the
     * button and formats the remaining seconds into later_try.
     */
    private void setVerCodeCount(Integer integer) {
        if (integer < 0) {
            getCode.setEnabled(true);
            getCode.setBackground (getResources ().getDrawable (R.drawable.button_corner));
            getCode.setText(this.getString(R.string.resend));
        } else {
            getCode.setEnabled(false);
            getCode.setBackground (getResources ().getDrawable (R.drawable.button_no_background));
            getCode.setText(this.getString(R.string.later_try, integer));
        }
    }

    /**
     * interval emits 0, 1, 2, … once a second, starting at once; map turns tick n into 60 - n, and
     * take(61) stops after the tick that maps to 0, so the values run 60, 59, …, 0 over about a
     * minute and then complete.
     */
    private Observable<Integer> RxCountDown() {
        //60秒倒计时
        return Observable.interval(0,1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        return 60 - aLong.intValue();
                    }
                }).take(61);
    }

    /**
     * Accepts exactly 11 digits, or '+' followed by at least three digits; matches() needs the
     * whole string to fit, so "12345678901" passes while " 12345678901" and "+12" fail and show
     * the toast.
     */
    public boolean checkNumberPatten(String number) {
        String regex = "(\\d{11})|(\\+\\d{3,})";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(number);
        boolean isMatched = matcher.matches();
        if (!isMatched || StringUtil.isEmptyAfterTrim(number)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            isMatched = false;
        } else {
            mPhone = number;
        }
        return isMatched;
    }

    public void back(View view) {
        finish();
        // Closes with the right-slide animation pair, the reverse of the left-slide pair used when
        // moving forward.
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }
}
