/*
 * Login screen that takes a phone number and password, shows the account's head image, and hands
 * every login action to a LoginContract.Presenter. findView inflates and binds the layout and
 * creates the presenter, which setDate and control then use, so findView must run before them. The
 * presenter answers through getHeadImgSuccess, getHeadImgFailed and checkUserFromSwitchCityResult.
 * Third-party login results arrive as EventBus ThirdUserInfo events and reach the presenter
 * through mHandler.
 */
package com.miletra.standard.login;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.misarix.zaozhuang.R;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.citybaobase.beautydali.bean.ThirdUserInfo;
import com.miletra.standard.login.contract.LoginContract;
import com.miletra.standard.login.presenter.LoginItemType;
import com.miletra.standard.login.presenter.LoginPresenter;
import com.miletra.standard.utils.ProgressBarUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements LoginContract.View, View.OnClickListener {
    /**
     * Created in findView, and again in onResume if it is null there; every click and text event
     * goes through it.
     */
    private LoginContract.Presenter mPresenter;

    @BindView(R.id.login_get_pwd)
    TextView getPwdText;
    @BindView(R.id.mLogBut)
    Button mLogBut;

    @BindView(R.id.mRegBut)
    TextView mRegBut;

    @BindView(R.id.edit_phone_user)
    EditText edit_phone_user;
    @BindView(R.id.edit_phone_pwd)
    EditText edit_phone_pwd;

    @BindView(R.id.btn_reister_hide_password)
    ImageButton btn_reister_hide_password;
    @BindView(R.id.btn_reister_show_password)
    ImageButton btn_reister_show_password;

    @BindView(R.id.qq_login)
    TextView qq_login;
    @BindView(R.id.weichat_login)
    TextView weichat_login;

    @BindView(R.id.clear_but)
    ImageView clear;

    @BindView(R.id.headIcon)
    ImageView icon;

    /**
     * Overwritten from the ISGOMAIN intent extra in setDate and read only when building the
     * getAccessCode request.
     */
    private boolean ISGOMAIN = true;

    /**
     * Shown for QQ and WeChat login and hidden in onResume, so it disappears once the user is back
     * on this screen.
     */
    private ProgressBarUtils mUtils;

    @Override
    protected void findView() {
        setContentView(R.layout.pre_login);
        ButterKnife.bind(this);
        mPresenter = new LoginPresenter(this, this);
        EventBus.getDefault().register(this);
        mUtils = new ProgressBarUtils(this);
    }

    @Override
    protected void setDate() {
        // A Phone extra takes priority over the number stored in application preferences; either
        // source fills the field with the cursor at the end.
        ISGOMAIN = getIntent().getBooleanExtra("ISGOMAIN", true);

        if (!StringUtil.isEmpty(getIntent().getStringExtra("Phone"))) {
            edit_phone_user.setText(getIntent().getStringExtra("Phone"));
            edit_phone_user.setSelection(getIntent().getStringExtra("Phone").length());
            // The whole text must match: eleven digits such as 13800000000, or a plus followed by
            // three or more digits such as +8613800000000; 12345 matches neither.
            Pattern pt = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
            Matcher mc = pt.matcher(getIntent().getStringExtra("Phone"));
            if (mc.matches() || (StringUtil.isEmptyAfterTrim(getIntent().getStringExtra("Phone")))) {
                mPresenter.getHeadImg(getIntent().getStringExtra("Phone"));
            } else {
                getHeadImgFailed();
            }
        } else {
            String str = CityBaoApplication.getApplication().getSharedPreferencesUserData();
            if (str != null && !str.isEmpty()) {
                edit_phone_user.setText(str);
                edit_phone_user.setSelection(str.length());
                // Stays hidden until getHeadImgSuccess or getHeadImgFailed makes it visible again.
                icon.setVisibility(View.INVISIBLE);
                mPresenter.getHeadImg(str);
            } else {
                getHeadImgFailed();
            }
        }

    }

    @Override
    protected void control() {
        mRegBut.setOnClickListener(this);
        btn_reister_hide_password.setOnClickListener(this);
        btn_reister_show_password.setOnClickListener(this);
        mLogBut.setOnClickListener(this);
        getPwdText.setOnClickListener(this);
        qq_login.setOnClickListener(this);
        weichat_login.setOnClickListener(this);
        clear.setOnClickListener(this);

        // Shows or hides the clear button and fetches the head image once the typed text forms a
        // full number under the same pattern as setDate.
        edit_phone_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtil.isEmpty(s.toString())) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                // Each edit that leaves a matching number sends a new getHeadImg request; partial
                // numbers send none.
                if (!StringUtil.isEmpty(phone)) {
                    Pattern pt = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
                    Matcher mc = pt.matcher(phone);
                    if (mc.matches() || (StringUtil.isEmptyAfterTrim(phone))) {
                        mPresenter.getHeadImg(phone);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses progress left over from a QQ or WeChat attempt that took the user away from
        // this screen.
        mUtils.hide();
        if (mPresenter == null) {
            mPresenter = new LoginPresenter(this, this);
        }
        MobclickAgent.onPageStart("LoginPreActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginPreActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_but:
                edit_phone_user.setText("");
                break;
            // The hide and show buttons swap visibility so only one of them is shown; this one
            // switches the field to visible text.
            case R.id.btn_reister_hide_password:
                btn_reister_show_password.setVisibility(View.VISIBLE);
                btn_reister_hide_password.setVisibility(View.INVISIBLE);
                edit_phone_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                edit_phone_pwd.setSelection(edit_phone_pwd.getText().length());//将光标移至文字末尾
                break;
            case R.id.btn_reister_show_password:
                btn_reister_show_password.setVisibility(View.INVISIBLE);
                btn_reister_hide_password.setVisibility(View.VISIBLE);
                edit_phone_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edit_phone_pwd.setSelection(edit_phone_pwd.getText().length());
                break;
            case R.id.mLogBut:
                // Credentials go to checkLoginByNet only when both fields are non-empty; an empty
                // user or password ends at the prompt toast in the last branch.
                if (edit_phone_user.getText() != null
                        && !edit_phone_user.getText().toString().isEmpty()
                        && !edit_phone_pwd.getText().toString().isEmpty()) {
                    mPresenter.checkLoginByNet(edit_phone_user.getText().toString(),
                            edit_phone_pwd.getText().toString());
                } else if (edit_phone_user.getText() != null
                        && !edit_phone_user.getText().toString().isEmpty()
                        && edit_phone_pwd.getText().length() >= 6) {
                    Toast.makeText(this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "请填写用户名或密码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.qq_login:
                // Progress is shown before delegating because the third-party result comes back
                // later as a ThirdUserInfo event.
                mUtils.initProgress().show();
                mPresenter.onButtonClickListener(LoginItemType.LOGIN_QQ);
                break;
            case R.id.weichat_login:
                mUtils.initProgress().show();
                mPresenter.onButtonClickListener(LoginItemType.LOGIN_WECHAT);
                break;
            case R.id.mRegBut: {
                mPresenter.onButtonClickListener(LoginItemType.LOGIN_REGISTER, edit_phone_user.getText().toString());
                break;
            }
            case R.id.login_get_pwd: {
                mPresenter.onButtonClickListener(LoginItemType.LOGIN_FOGET_PASSWORD);
                break;
            }
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findView so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ThirdUserInfo info) {
        // The event may be delivered on the posting thread; sending it as message 1 through
        // mHandler runs setThirdUserInfo on the looper that built the handler, the main thread for
        // an activity field.
        mHandler.obtainMessage(1, info).sendToTarget();
    }

    @Override
    public void checkUserFromSwitchCityResult(boolean isSwitched) {
        // Ignores isSwitched and requests an access code with the current phone, password and
        // ISGOMAIN flag.
        mPresenter.getAccessCode(edit_phone_user.getText().toString(), edit_phone_pwd.getText().toString(), ISGOMAIN);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                case 2:
                    ThirdUserInfo info = (ThirdUserInfo) msg.obj;
                    mPresenter.setThirdUserInfo(info);
                    break;
            }
        }
    };

    @Override
    public void getHeadImgSuccess(String url) {
        // Loads the URL as a bitmap, center-crops it and applies GlideRoundTransform with 15 into
        // icon; it also unhides the icon that setDate may have hidden.
        Glide.with(this).load(url).asBitmap().centerCrop().transform(new GlideRoundTransform(this, 15)).into(icon);
        icon.setVisibility(View.VISIBLE);
    }

    @Override
    public void getHeadImgFailed() {
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.mipmap.ic_launcher);
    }
}
