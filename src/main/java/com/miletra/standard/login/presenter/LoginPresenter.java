/*
 * Routes login-screen actions. Button clicks from the view open the code-login or forgot-password
 * screens, or start a third-party login when the needed client app is installed. Credential,
 * head-image and city-switch requests are passed to a LoginModel. The model is built in the
 * constructor and given this presenter, and it reports results through the presenter's result
 * methods, which forward them to the view unchanged. The one Activity passed in serves as the
 * context, as the starting point for new screens and as the source of the package manager.
 */
package com.miletra.standard.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.beautydali.bean.ThirdUserInfo;
import com.miletra.citybaobase.beautydali.thirdshare.QQShareActivity;
import com.miletra.citybaobase.beautydali.thirdshare.WeChatManager;
import com.miletra.standard.login.contract.LoginContract;
import com.miletra.standard.login.model.LoginModel;
import com.miletra.standard.login.model.SwitchCityModel;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.standard.login_new.ForgetPwdActivity;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View mView;

    private Activity mActivity;

    private LoginModel mLoginModel;

    public LoginPresenter(LoginContract.View view, Activity activity) {
        mView = view;
        mActivity = activity;
        // The view and the activity are assigned before initModel, so both are already in place
        // when the model, which receives this presenter, is created.
        initModel();
    }

    private void initModel() {
        mLoginModel = new LoginModel(LoginPresenter.this);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 判断微信客户端是否可用
     *
     * @return true 可用, false 不可用
     */
    private boolean isWebchatAvaliable() {
        // getPackageInfo throws when the package is not installed, and any exception at all is
        // treated as the client being unavailable.
        try {
            mActivity.getPackageManager().getPackageInfo("com.tencent.mm",
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * 判断QQ客户端是否可用
     *
     * @return true 可用, false 不可用
     */
    private boolean isQQAvaliable() {
        try {
            mActivity.getPackageManager().getPackageInfo("com.tencent.mobileqq",
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    @Override
    public void onButtonClickListener(int type, Object... objects) {

        // Dispatches on LoginItemType values, and an unknown type does nothing. Only
        // LOGIN_REGISTER reads objects: objects[0] must be a String or null, because a missing
        // argument throws ArrayIndexOutOfBoundsException and another type throws
        // ClassCastException.
        switch (type) {
            case LoginItemType.LOGIN_REGISTER:
                String mPhone = (String) objects[0];
                Intent intent = new Intent();
                intent.setClass(mActivity, CodeLoginActivity.class);
                intent.putExtra("Phone",mPhone);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // Finishing after the slide-in transition puts the code-login screen in place of
                // this one, while the forgot-password branch keeps this screen underneath it.
                mActivity.finish();
                break;

            case LoginItemType.LOGIN_FOGET_PASSWORD:
                Intent forgetPwdIntent = new Intent(mActivity,ForgetPwdActivity.class);
                mActivity.startActivity(forgetPwdIntent);
                break;

            case LoginItemType.LOGIN_QQ:
                //QQ登陆
                if (isQQAvaliable())
                {
                    Intent qqIntent = new Intent(mActivity, QQShareActivity.class);
                    // The "qq_type" extra is set to 3, the same number as LoginItemType.LOGIN_QQ.
                    qqIntent.putExtra("qq_type", 3);
                    mActivity.startActivity(qqIntent);
                }else {
                    Toast.makeText(mActivity, "请先安装QQ", Toast.LENGTH_SHORT).show();
                }

                break;

            case LoginItemType.LOGIN_WECHAT:
                //微信登陆
                if (isWebchatAvaliable())
                {
                    // A new manager is built from the current activity on each click. The local
                    // variable shadows the class name, so the next call is made on this instance.
                    WeChatManager WeChatManager=new WeChatManager(mActivity);
                    WeChatManager.loginWX();
                }
                else {
                    Toast.makeText(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    @Override
    public void getAccessCode(String username, String userpwd, boolean ISGOMAIN) {
        // This three-argument overload forwards the ISGOMAIN flag, and checkLoginByNet below uses
        // the two-argument overload without it.
        mLoginModel.getAccessCode(username,userpwd,ISGOMAIN);
    }

    @Override
    public void setThirdUserInfo(ThirdUserInfo userInfo){
        mLoginModel.setThridUserInfo(userInfo);
    }

    @Override
    public boolean checkCitySwitched(){
        // The city-switch flag is read from the SwitchCityModel singleton for this activity, not
        // from LoginModel.
        return SwitchCityModel.getInstance(mActivity).getInPreference();
    }

    @Override
    public void checkUserFromSwitchCity(String username){
        mLoginModel.getUserFromSwitchCity(username);
    }

    @Override
    public void checkUserFromSwitchCityResult(boolean flag){
        // This method and the two head-image callbacks below are the return path: the model calls
        // them, and they pass the result straight to the view.
        mView.checkUserFromSwitchCityResult(flag);
    }

    @Override
    public void checkLoginByNet(String account, String pwd) {
        mLoginModel.getAccessCode(account,pwd);
    }

    @Override
    public void getHeadImg(String phone) {
        mLoginModel.getHeadImgByPhone(phone);
    }

    @Override
    public void getHeadImgSuccess(String url) {
        mView.getHeadImgSuccess(url);
    }

    @Override
    public void getHeadImgFailed() {
        mView.getHeadImgFailed();
    }
}
