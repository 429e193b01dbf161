/*
 * Screen that binds a phone number to the logged-in user, or replaces one, after SMS code
 * verification. findView loads the layout, binds the views, builds the Retrofit service and reads
 * the mode and password extras. setDate then attaches click handlers. Tapping get-code checks the
 * number's format and that it differs from the cached user's phone, asks the server whether it is
 * taken, then starts a 60-second countdown and requests the SMS. The server's reply fills mCode
 * and mCodePhone, which the confirm button later reads. On a match, it sends a bind or replace
 * request, updates the cached user and returns to MainActivity.
 */
package com.miletra.citybaobase.loginandregister.ui;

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
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login_new.net.VerificationCodeModel;
import com.miletra.standard.utils.LogUtils;
import com.miletra.standard.utils.ProgressBarUtils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BindPhoneActivity extends BaseActivity {

    /**
     * Tag for the Log.v calls in checkPhoneExist and getVerCodeFromNet.
     */
    private static String TAG = "ForgetPwd";

    /**
     * Retrofit service behind every network call on this screen; it is null until initNetModel
     * runs from findView.
     */
    private VerificationCodeModel codeModel;

    @BindView(R.id.iphone)
    EditText phone;

    @BindView(R.id.get_vercode)
    Button getCode;

    @BindView(R.id.code)
    EditText code;

    @BindView(R.id.yanzheng_btn)
    Button next;

    @BindView(com.yongchun.library.R.id.title)
    TextView mTitle;

    @BindView(R.id.clear)
    RelativeLayout clear;

    private Context mContext;
    /**
     * Last number that passed checkNumberPatten.
     */
    private String mPhone = "";
    /**
     * Code returned by a successful SMS request; confirmation compares the typed code with it
     * locally. While it is still null, equals returns false, so any entry gets the wrong-code
     * toast.
     */
    private String mCode;
    /**
     * Set together with mCode, and only when the SMS reply has code 1.
     */
    private String mCodePhone;//验证码发送到的手机号

    /**
     * Mode from the intent: 0 binds a number, and any other value replaces the current one.
     */
    private int type;

    private ProgressBarUtils utils;
    /**
     * Value of the oldPassWord extra, which only the replace request sends as userPwd; it is null
     * if the caller gave no such extra.
     */
    private String password;

    /**
     * setContentView must come before ButterKnife.bind, or the bound views stay null. mContext
     * must be set before ProgressBarUtils is built from it.
     */
    @Override
    protected void findView() {
        this.setContentView(R.layout.forget_pwd_layout);
        ButterKnife.bind(this);
        next.setText("确定");
        mContext = this;
        utils = new ProgressBarUtils(mContext);
        initNetModel();

        // If the intent has no type extra, the default 0 puts the screen in bind mode.
        type = getIntent().getIntExtra("type", 0);
        password = getIntent().getStringExtra("oldPassWord");
    }

    /**
     * The scalars converter delivers each response as a raw String, which the callers parse by
     * hand with JSONObject. The RxJava adapter makes the service methods return Observables.
     */
    private void initNetModel() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        codeModel= retrofit.create(VerificationCodeModel.class);
    }

    @Override
    protected void control() {

    }

    /**
     * One throttled handler per view; each handler dispatches on the view id.
     */
    @Override
    protected void setDate() {
        mTitle.setText("手机号绑定");
        handleClickEvent(clear);
        handleClickEvent(getCode);
        handleClickEvent(next);
    }

    /**
     * 加限制 短时间内防重复点击
     * @param view 需要进行防重复点击的view
     */
    public void handleClickEvent(View view) {
        // throttleFirst passes the first click and drops any others within 500 ms. Two taps 200 ms
        // apart therefore act once.
        RxView.clicks(view)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        switch (view.getId()) {
                            case R.id.clear:
                                phone.setText("");
                                break;

                            case R.id.get_vercode:
                                // An invalid number needs no handling here, because
                                // checkNumberPatten has already shown its toast.
                                if (!checkNumberPatten(phone.getText().toString())) {
                                } else {
                                    // Sending a code to the number already bound is refused before
                                    // any network call.
                                    if (UserInfoManager.getUser(mContext).getUserPhone() != null
                                            && UserInfoManager.getUser(mContext).getUserPhone().equals(phone.getText().toString())) {
                                        Toast.makeText(mContext, "该手机号与当前绑定的手机号相同", Toast.LENGTH_SHORT).show();
                                    } else {
                                        checkPhoneExist(phone.getText().toString());
                                    }
                                }
                                break;
                            case R.id.yanzheng_btn:
                                // If the phone or code field is empty, the tap does nothing and
                                // shows no message.
                                if (!phone.getText().toString().isEmpty() && !code.getText().toString().isEmpty()) {
                                    if (!code.getText().toString().equals(mCode)) {
                                        Toast.makeText(mContext, "您输入的验证码有误", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (type == 0) {
                                            // The number sent is mCodePhone, the number the code
                                            // went to, not whatever the phone field holds now.
                                            sendBindPhone2Net(mCodePhone);
                                        } else {
                                            sendReplacePhone2Net(mCodePhone);
                                        }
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
     * Shows the spinner and posts the new phone, the cached token and the password. Only a reply
     * with code 1 updates and saves the cached phone and navigates away. Any other code only hides
     * the spinner through onCompleted, and a network error only hides it and prints the trace.
     */
    private void sendReplacePhone2Net(final String phone) {
        utils.initProgress().show();
        try {
            JSONObject j = new JSONObject();
            j.put("userPhone",phone);
            j.put("userToken", UserInfoManager.getUser(mContext).getUserToken());
            j.put("userPwd",password);
            String s = j.toString();
            codeModel.replacePhone(s).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onCompleted() {
                    utils.hide();
                }

                @Override
                public void onError(Throwable e) {
                    utils.hide();
                    e.printStackTrace();
                }

                @Override
                public void onNext(String s) {
                    LogUtils.getLogger().v(s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // getInt throws JSONException if code is missing or not numeric, and the
                        // catch below swallows it.
                        if(jsonObject.getInt("code") == 1) {
                            if(UserInfoManager.getUser(mContext) != null) {
                                UserInfoManager.getUser(mContext).setUserPhone(phone);
                                UserInfoManager.saveDate();
                            }
                            Toast.makeText(getApplicationContext(), "更换绑定手机成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, MainActivity.class);
                            // With CLEAR_TOP, if MainActivity is already in the task, the
                            // activities above it, this one included, are finished.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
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
     * Same flow as sendReplacePhone2Net without the password field. The one difference is that a
     * network error also shows a failure toast.
     */
    private void sendBindPhone2Net(final String phone) {
        utils.initProgress().show();
        try {
            JSONObject j = new JSONObject();
            j.put("userPhone",phone);
            j.put("userToken", UserInfoManager.getUser(mContext).getUserToken());
            String s = j.toString();
            codeModel.bindPhone(s).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onCompleted() {
                    utils.hide();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    utils.hide();
                    Toast.makeText(getApplicationContext(), "手机号绑定失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(String s) {
                    LogUtils.getLogger().v(s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if(jsonObject.getInt("code") == 1) {
                            if(UserInfoManager.getUser(mContext) != null) {
                                UserInfoManager.getUser(mContext).setUserPhone(phone);
                                UserInfoManager.saveDate();
                            }
                            Toast.makeText(getApplicationContext(), "手机号绑定成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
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
     * Asks the server whether the number is already registered before an SMS is requested. A data
     * value of 1 stops the flow with a toast, and any other value goes on to getVerCode.
     */
    public void checkPhoneExist(final String phone) {
        utils.initProgress().show();
        try {
            JSONObject j = new JSONObject();
            j.put("userPhone",phone);
            String data = j.toString();
            codeModel.checkPhoneRegisted(data).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onCompleted() {
                    utils.hide();
                }

                @Override
                public void onError(Throwable e) {
                    utils.hide();
                    e.printStackTrace();
                    Log.v(TAG,String.valueOf(e.getMessage()));
                }

                @Override
                public void onNext(String s) {
                    // The spinner is hidden here, before getVerCode runs, because the SMS request
                    // that follows shows no spinner of its own.
                    utils.hide();
                    Log.v(TAG,s);
                    JSONObject j = null;
                    try {
                        j = new JSONObject(s);
                        // A reply without a data field keeps the default 0, so it counts as not
                        // bound and the SMS is requested.
                        int data = 0;
                        if(j.has("data")) {
                            data = j.getInt("data");
                        }
                        if(data == 1) {
                            Toast.makeText(mContext, "该帐号已被绑定", Toast.LENGTH_SHORT).show();
                        } else {
                            getVerCode(phone);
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
     * doOnSubscribe fires the SMS request and the toast once, at the moment the countdown
     * subscribes. The toast therefore appears before any server reply, whatever that reply turns
     * out to be. Each tick disables the button and shows the seconds left, and completion passes
     * -1 to enable it again.
     */
    public void getVerCode(final String phone) {
        RxCountDown().doOnSubscribe(new Action0() {
            @Override
            public void call() {
                getVerCodeFromNet("1", phone);
                Toast.makeText(mContext, "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
            }
        }).subscribe(new Observer<Integer>() {
            @Override
            public void onCompleted() {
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
     * A messageType of "1" selects the first template code, and any other value selects the
     * second. The screen itself only ever passes "1".
     */
    public void getVerCodeFromNet(String messageType, final String phone) {
        JSONObject json = new JSONObject();

        String s = "";
        try {
            json.put("userPhone", phone);
            json.put("smsType", messageType);
            json.put("signName", "城市宝");
            if(messageType.equals("1")) {  //验证码
                json.put("templateCode", "SMS_75795097");
            } else { //通知类型
                json.put("templateCode", "TTS_9575142");
            }
            s =  json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        codeModel.verCode(s).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.v(TAG,String.valueOf(e.getMessage()));
            }

            @Override
            public void onNext(String s) {
                // the response carries the verification code, so it is not logged
                Log.v(TAG,"验证码信息");
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    if(jsonObject.getInt("code") == 1) {
                        // The server returns the code itself, and it is kept with the target phone
                        // so confirmation can check it on the device.
                        mCode = jsonObject.getString("data");
                        mCodePhone = phone;
                    } else if(jsonObject.getInt("code") == 11033) {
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
     * A negative value, sent by the countdown's onCompleted as -1, enables the button with the
     * resend text. Zero or more disables it and formats the seconds into later_try.
     */
    private void setVerCodeCount(Integer integer) {
        if (integer<0) {
            getCode.setEnabled(true);
            getCode.setBackground(getResources().getDrawable(R.drawable.button_corner));
            getCode.setText(getString(R.string.resend));
        } else {
            getCode.setEnabled(false);
            getCode.setBackground(getResources().getDrawable(R.drawable.button_no_background));
            getCode.setText(getString(R.string.later_try,integer));
        }
    }

    /**
     * interval emits 0, 1, 2 and so on, the first at once and then one per second. map turns tick
     * n into 60 - n. take(61) keeps ticks 0 through 60, so the button shows 60 down to 0 over
     * about 60 seconds and then completes. interval ticks on RxJava's computation scheduler, so
     * observeOn is what moves the button updates onto the main thread.
     */
    private Observable<Integer> RxCountDown() {
        return Observable.interval(0,1, TimeUnit.SECONDS).
                subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        return 60-aLong.intValue();
                    }
                })
                .take(60+1);
    }

    /**
     * matches() must cover the whole string: either exactly 11 digits, or a + followed by three or
     * more digits. For example, "12345678901" and "+123" pass, while "1234567890" with ten digits
     * fails. A failed check shows its own toast, so callers only need the boolean.
     */
    public boolean checkNumberPatten(String phone) {

        boolean isOk = true;
        Pattern pattern = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
        Matcher matcher = pattern.matcher(phone);
        if (matcher.matches() && !StringUtil.isEmptyAfterTrim(phone)) {
            mPhone = phone;
        } else {
            isOk = false;

            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
        return isOk;
    }

    /**
     * Finishes the screen, then sets the slide-right animation for the exit transition.
     */
    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }
}
