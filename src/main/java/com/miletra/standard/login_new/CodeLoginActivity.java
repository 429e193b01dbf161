/*
 * Runs the phone-number and verification-code login screen. findView sets the layout, binds views,
 * registers with EventBus and creates a progress helper and a VerificationCodePresenter. setDate
 * fills the phone field from the "Phone" extra or, when that is missing, from stored user data
 * read off the main thread. control wires throttled click handlers and a text watcher. Each action
 * goes to the presenter as a VerificationCodeItemType with its arguments. The presenter answers
 * through the View methods, which update the countdown label, store the received code and show the
 * head image, while third-party login results arrive as ThirdUserInfo events and are handed back
 * to the presenter.
 */
package com.miletra.standard.login_new;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.jakewharton.rxbinding.view.RxView;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.citybaobase.beautydali.bean.ThirdUserInfo;
import com.miletra.standard.login.GlideRoundTransform;
import com.miletra.standard.login_new.contract.VerificationCodeContract;
import com.miletra.standard.login_new.presenter.VerificationCodeItemType;
import com.miletra.standard.login_new.presenter.VerificationCodePresenter;
import com.miletra.standard.utils.ProgressBarUtils;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CodeLoginActivity extends BaseActivity implements VerificationCodeContract.View{
    /**
     * Filled by ButterKnife.bind in findView. getCodeText (edit_phone_pwd) is the field whose text
     * is sent as the code on login, and account holds the phone number.
     */
    @BindView(R.id.edit_phone_pwd)
    EditText getCodeText;
    @BindView(R.id.edit_phone_user)
    EditText account;
    @BindView(R.id.get_vercode)
    TextView verCode;
    @BindView(R.id.mLogBut)
    Button login;
    @BindView(R.id.login_pwd)
    TextView loginPwd;
    @BindView(R.id.protocol)
    TextView protocol;
    @BindView(R.id.qq_login)
    TextView qq_login;
    @BindView(R.id.weichat_login)
    TextView wechat_login;

    @BindView(R.id.clear_but)
    ImageView clear;
    @BindView(R.id.headIcon)
    ImageView icon;
    /**
     * Last phone number taken in: from the intent, from stored data, or from a number that passed
     * checkNumberPatten.
     */
    private String mPhone="";

    /**
     * Code reported by getVerCodeComplete, which checkVerCode compares against.
     */
    private String mVerCode = "";

    private VerificationCodeContract.Presenter mPresenter;

    private Context mContext;

    private ProgressBarUtils mUtils;
    @Override
    protected void findView() {
        // Only when the manufacturer string is an exact match and a navigation bar is detected,
        // the content is laid out behind a hidden, translucent navigation bar in immersive mode.
        if(android.os.Build.MANUFACTURER.equals("HUAWEI")){
            if(checkDeviceHasNavigationBar(this)){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        setContentView(R.layout.login_layout);
        ButterKnife.bind(this);
        // Pairs with the unregister in onDestroy, and without it onEventMainThread would receive
        // no ThirdUserInfo events.
        EventBus.getDefault().register(this);
        mUtils=new ProgressBarUtils(this);
        mPresenter = new VerificationCodePresenter(this, CodeLoginActivity.this);
        mContext=CodeLoginActivity.this;
    }

    @Override
    protected void setDate() {
        if (!StringUtil.isEmpty(getIntent().getStringExtra("Phone"))){
            account.setText(getIntent().getStringExtra("Phone"));
            mPhone=getIntent().getStringExtra("Phone");
            account.setSelection(mPhone.length());
            // Matches the whole string: either exactly 11 digits, such as "13800000000", or a plus
            // sign followed by at least three digits, such as "+861". A 10-digit "1380000000"
            // fails and gets the default icon.
            String mPattern = "(\\d{11})|(\\+\\d{3,})";
            Pattern r = Pattern.compile(mPattern);
            Matcher m = r.matcher(mPhone);
            if(m.matches()||StringUtil.isEmptyAfterTrim(mPhone)){
                mPresenter.getHeadImg(mPhone);
            }else{
                getHeadImgFailed();
            }
        }else{
            // With no "Phone" extra, the last stored account is used instead.
            getAccountFromSP();
        }

    }

    @Override
    protected void control() {
        handleClickEvent(loginPwd);
        handleClickEvent(verCode);
        handleClickEvent(protocol);
        handleClickEvent(qq_login);
        handleClickEvent(wechat_login);
        handleClickEvent(login);
        handleClickEvent(clear);
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button appears only while the phone field has text.
                if(!StringUtil.isEmpty(s.toString())){
                    clear.setVisibility(View.VISIBLE);
                }else{
                    clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str=s.toString();

                // A head image is requested on every edit that leaves a full valid number. For
                // example, typing the 11th digit triggers a request, while shorter input leaves
                // the icon as it is.
                if(!StringUtil.isEmpty(str)){
                    String mPattern = "(\\d{11})|(\\+\\d{3,})";
                    Pattern r = Pattern.compile(mPattern);
                    Matcher m = r.matcher(str);
                    if(m.matches()||StringUtil.isEmptyAfterTrim(str)){
                        mPresenter.getHeadImg(str);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUtils.hide();
        // Hides any progress indicator left over from a third-party login and recreates the
        // presenter if it was cleared.
        if (mPresenter == null) {
            mPresenter = new VerificationCodePresenter(this, CodeLoginActivity.this);
        }
        // The same page name is used here and in onPause, so each page start is matched by an end.
        MobclickAgent.onPageStart("LoginCodeActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginCodeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void getAccountFromSP(){
        //从登陆信息的SharePerference里取出用户名，用于进入界面后进行自动填充
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                String userAccount = CityBaoApplication.getApplication().getSharedPreferencesUserData();
                subscriber.onNext(userAccount);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        // A non-empty value fills the field with the caret at the end and hides
                        // the icon until the head image loads, while null or empty shows the
                        // default icon. Either way mPhone takes the value.
                        if (s != null && !s.isEmpty()) {
                            account.setText(s);
                            account.setSelection(s.length());
                            icon.setVisibility(View.INVISIBLE);
                            mPresenter.getHeadImg(s);
                        }else{
                            getHeadImgFailed();
                        }
                        mPhone=s;
                    }
                });
    }
    public void handleClickEvent(final View view){
        // throttleFirst lets the first click through and drops further clicks on this view within
        // 500 ms. For example, taps at 0, 200 and 600 ms deliver those at 0 and 600. Each view
        // gets its own subscription, and the switch tells them apart by id.
        RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS)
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
                            case R.id.clear_but:
                                account.setText("");
                                break;
                            case R.id.get_vercode://取得验证码
                                String num = account.getText().toString();
                                // Only a number that passes the pattern sends LOGIN_GET_VERCODE
                                // with "1" and the number, and an invalid number gets a toast from
                                // checkNumberPatten.
                                if (checkNumberPatten(num)) {
                                    //向手机发送验证码
                                    mPresenter.onButtonClickListener(VerificationCodeItemType.LOGIN_GET_VERCODE, "1", num);
                                }
                                break;
                            case R.id.mLogBut://验证用户
                                // The phone, Config.PKID and the typed code are sent only when
                                // both fields are non-empty, but the code field is cleared on
                                // every press either way.
                                if (!account.getText().toString().isEmpty() && !getCodeText.getText().toString().isEmpty()) {
                                    mPresenter.onButtonClickListener(VerificationCodeItemType.VERCODE_LOGIN, account.getText().toString(), Config.PKID, getCodeText.getText().toString());
                                }
                                getCodeText.setText("");
                                break;
                            case R.id.login_pwd:
                                // The current field text is passed without validation and may be
                                // empty.
                                mPresenter.onButtonClickListener(VerificationCodeItemType.LOGIN_WITH_PWD, account.getText().toString());
                                break;
                            case R.id.qq_login:
                                mPresenter.onButtonClickListener(VerificationCodeItemType.LOGIN_QQ);
                                break;
                            case R.id.weichat_login:
                                mPresenter.onButtonClickListener(VerificationCodeItemType.LOGIN_WECHAT);
                                break;
                            case R.id.protocol:
                                mPresenter.onButtonClickListener(VerificationCodeItemType.LOGIN_PROTOCOL);
                                break;
                        }
                    }
                });
    }

    /**
     * 验证手机号
     */
    public boolean checkNumberPatten(String numPattern) {
        String mPattern = "(\\d{11})|(\\+\\d{3,})";

        Pattern r = Pattern.compile(mPattern);
        Matcher m = r.matcher(numPattern);
        // On failure it shows a toast and returns false. On success it also stores the number in
        // mPhone as a side effect.
        if (!m.matches() || StringUtil.isEmptyAfterTrim(numPattern)) {
            Toast.makeText(CodeLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            mPhone = numPattern;
        }
        return true;
    }
    /**
     * 验证验证码
     */
    public boolean checkVerCode(String codePattern) {
        // Requires an exact, case-sensitive match with the last code from getVerCodeComplete, and
        // shows a toast otherwise.
        if (mVerCode.equals(codePattern)) {
            return true;
        } else {
            Toast.makeText(CodeLoginActivity.this, "您输入的验证码有误!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    /**
     * Receives a ThirdUserInfo posted to the default EventBus while this activity is registered,
     * hides the progress indicator and hands the info to the presenter.
     */
    @Subscribe
    public void onEventMainThread(ThirdUserInfo userInfo) {
        mUtils.hide();
        mPresenter.setThirdUserInfo(userInfo);
    }

    @Override
    public void setVerCodeCount(Integer count) {
        // Only a negative count re-enables the label, shown as "resend" in baseColor. Zero or more
        // keeps it disabled and shows later_try formatted with the count, for example 59 in the
        // text. At 0 it is still disabled, so a negative value is needed to finish the countdown.
        if(count<0){
            verCode.setEnabled(true);
            verCode.setTextColor(getResources().getColor(R.color.baseColor));
            verCode.setText(getString(R.string.resend));
            return;
        }
        verCode.setEnabled(false);
        verCode.setTextColor(getResources().getColor(R.color.province_line_border));
        verCode.setText(getString(R.string.later_try, count));
    }

    @Override
    public void getVerCodeComplete(String code) {
        mVerCode=code;
    }
    @Override
    public void getHeadImgSuccess(String url){
        // The image is loaded as a bitmap, center-cropped and rounded with
        // GlideRoundTransform(this, 15), and the icon is made visible again after getAccountFromSP
        // hid it.
        Glide.with(this)
                .load(url)
                .asBitmap()
                .centerCrop()
                .transform(new GlideRoundTransform(this, 15))
                .into(icon);
        icon.setVisibility(View.VISIBLE);
    }
    @Override
    public void getHeadImgFailed(){
        // Falls back to the launcher icon and makes sure it is visible.
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.mipmap.ic_launcher);
    }
    public static boolean checkDeviceHasNavigationBar(Context activity) {
        // Starts from the framework bool config_showNavigationBar, which stays false if the
        // resource is absent. The system property qemu.hw.mainkeys then overrides it: "1" means no
        // bar, "0" means a bar, and any other value keeps the resource result. SystemProperties is
        // reached by reflection, and any exception keeps the value reached so far.
        boolean hasNavigationBar = false;
        try {
            Resources rs = activity.getResources();
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }
}
