/*
 * Presenter for the login screen: the view reports each user action to onButtonClickListener with
 * an action code and its arguments, and the presenter opens another screen, starts a third-party
 * login, or calls its models. It creates both models with itself, and its callback methods forward
 * model results such as the code request message and the avatar URL straight to the view.
 * Requesting an SMS code also starts a one-second countdown on the main thread that pushes 60 down
 * to 0, then -1, to the view.
 */
package com.miletra.standard.login_new.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;
import com.miletra.citybaobase.beautydali.bean.ThirdUserInfo;
import com.miletra.citybaobase.beautydali.thirdshare.QQShareActivity;
import com.miletra.citybaobase.beautydali.thirdshare.WeChatManager;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.contract.VerificationCodeContract;
import com.miletra.standard.login_new.module.ThirdLoginModel;
import com.miletra.standard.login_new.module.VerCodeModel;
import com.miletra.standard.utils.ProgressBarUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

public class VerificationCodePresenter implements VerificationCodeContract.Presenter {

    private VerificationCodeContract.View mView;
    private Activity mActivity;
    private VerCodeModel mCodeModel;
    private ProgressBarUtils mUtils;
    private ThirdLoginModel mLoginModel;

    /**
     * The activity is used at once to build the progress helper and later for every intent, toast
     * and package check, so it must not be null.
     */
    public VerificationCodePresenter(VerificationCodeContract.View view, Activity activity) {
        mView = view;
        mActivity = activity;
        mUtils = new ProgressBarUtils(mActivity);
        initModel();
    }

    /**
     * Each model receives this presenter, whose callback methods below pass results on to the
     * view.
     */
    private void initModel() {
        mCodeModel = new VerCodeModel(this);
        mLoginModel = new ThirdLoginModel(this);
    }


    public Context getContext() {
        return mActivity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onButtonClickListener(int type, Object... objects) {
        switch (type) {
            //点击账号密码登录
            case VerificationCodeItemType.LOGIN_WITH_PWD:
                String mPhone = ((String) objects[0]);
                CityBaoApplication.getApplication().setSharedPreferencesUserClickCount(true);
                Intent intent = new Intent();
                intent.setClass(mActivity, LoginActivity.class);
                intent.putExtra("Phone", mPhone);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition( com.misarix.zaozhuang.R.anim.push_left_in, com.misarix.zaozhuang.R.anim.push_left_out);
                // Finishing after the transition removes this screen, so going back from the
                // password login does not return here.
                mActivity.finish();
                break;

            //获取验证码
            case VerificationCodeItemType.LOGIN_GET_VERCODE:
                String itemtype = ((String) objects[0]);
                String number = ((String) objects[1]);
                // The SMS request is made in doOnSubscribe, so it fires once per subscription as
                // the countdown starts, and the toast appears without waiting for the reply.
                RxCountDown()
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                //发送验证码
                                mCodeModel.getVerCode(itemtype,number);
                                Toast.makeText(mActivity, "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .subscribe(new Observer<Integer>() {
                            @Override
                            public void onCompleted() {
                                // -1 follows the final 0 and tells the view the countdown is over;
                                // errors are ignored.
                                mView.setVerCodeCount(-1);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Integer integer) {
                                mView.setVerCodeCount(integer);
                            }
                        });
                break;
            //验证码登录
            case VerificationCodeItemType.VERCODE_LOGIN:
                String phone = ((String) objects[0]);
                String pkid = ((String) objects[1]);
                String code = ((String) objects[2]);
                mCodeModel.Login(phone,pkid,code);
                break;

            //qq登录
            case VerificationCodeItemType.LOGIN_QQ:
                // The progress indicator is shown before the install check and hidden here only
                // when QQ is missing.
                mUtils.initProgress().show();
                if (isQQAvaliable()) {
                    Intent intent3 = new Intent(mActivity, QQShareActivity.class);
                    intent3.putExtra("qq_type", 3);
                    mActivity.startActivity(intent3);
                } else {
                    mUtils.hide();
                    Toast.makeText(mActivity, "请先安装QQ", Toast.LENGTH_SHORT).show();
                }
                break;

            //wechat登录
            case VerificationCodeItemType.LOGIN_WECHAT:
                // Same pattern as QQ: progress is shown first and hidden only when WeChat is not
                // installed.
                mUtils.initProgress().show();
                if (isWebchatAvaliable()) {
                    WeChatManager manager = new WeChatManager(mActivity);
                    manager.loginWX();//进行微信登录
                } else {
                    mUtils.hide();
                    Toast.makeText(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
                }
                break;

            //用户协议
            case VerificationCodeItemType.LOGIN_PROTOCOL:
                Intent i = new Intent();
                i.setClass(mActivity, MyBaseHtmlActivity.class);
                i.putExtra("mTitle","用户服务协议");
                i.putExtra("mURL", CommonConstant.URL.URL_PROTOCOL);
                mActivity.startActivity(i);
                break;

            default:
                break;
        }
    }

    @Override
    public void getVerCodeComplete(String message) {
        mView.getVerCodeComplete(message);
    }

    @Override
    public void setThirdUserInfo(ThirdUserInfo info) {
        mLoginModel.setThridUserInfo(info);
    }

    @Override
    public void getHeadImg(String phone) {
        mCodeModel.getHeadImgByPhone(phone);
    }

    @Override
    public void getHeadImgSuccess(String url) {
        mView.getHeadImgSuccess(url);
    }

    @Override
    public void getHeadImgFailed() {
        mView.getHeadImgFailed();
    }

    /**
     * Emits 61 values on the main thread, one per second, starting immediately: interval yields 0,
     * 1, 2 and so on, map turns n into 60 - n, so after 10 seconds the value is 50, and take(61)
     * completes right after 0.
     */
    private Observable<Integer> RxCountDown() {

        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        return 60 - aLong.intValue();
                    }
                }).take(61); //从60倒数到0,共61个事件
    }


    /**
     * 判断微信是否可用
     */
    private boolean isWebchatAvaliable() {
        // getPackageInfo throws NameNotFoundException for an app that is not installed; any
        // exception counts as unavailable, here and in isQQAvaliable.
        try {
            mActivity.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断QQ是否可用
     */
    private boolean isQQAvaliable() {
        try {
            mActivity.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
