/*
 * Reports the signed-in user's token, this device's id and the app id to the unique-login
 * endpoint. When the reply carries code 10050, it runs the shared token check on the presenter's
 * activity. The Context is taken once in the constructor, while the activity is read only when a
 * reply arrives. One Retrofit service is built per instance and reused for each call; each request
 * runs on a new thread and its reply is handled on the main thread. Network and parse failures are
 * only printed.
 */
package com.miletra.standard.homepage.model;

import android.content.Context;

import com.misarix.zaozhuang.Config;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.beautydali.tokeninvalid.CheckTokenState;
import com.miletra.standard.homepage.net.HomeUniqueNetModel;
import com.miletra.standard.homepage.presenter.HomePagePresenter;
import com.miletra.standard.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 唯一登录：把当前设备号登记到用户的 token 上(user/uniqueLogin)。
 * 同一账号在别的设备登录后，服务器对旧 token 回 10050，这时和 CheckTokenState 一样弹出重新登录的对话框。
 */
public class HomeUniqueLoginModel {

    private Context mContext;
    private HomePagePresenter mPresenter;
    private HomeUniqueNetModel netModel;

    public HomeUniqueLoginModel(HomePagePresenter mPresenter) {
        this.mPresenter = mPresenter;
        this.mContext = mPresenter.getContext();
        initNetModel();
    }

    /**
     * The scalars converter makes the call yield the raw body as a String, which onNext parses by
     * hand.
     */
    private void initNetModel() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        netModel = retrofit.create(HomeUniqueNetModel.class);
    }

    /**
     * 没有登录用户时不发请求。
     *
     * @param deviceId 设备号
     */
    public void getUniqueLoginData(String deviceId) {
        if (UserInfoManager.getUser(mContext) == null) {
            return;
        }
        String param;
        try {
            JSONObject json = new JSONObject();
            json.put("userToken", UserInfoManager.getUser(mContext).getUserToken());
            // A null device id becomes an empty string, because JSONObject.put with a null value
            // removes the key instead of sending it.
            json.put("equipId", deviceId == null ? "" : deviceId);
            json.put("appId", Config.PKID);
            param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        netModel.uniqueLogin(param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String s) {
                        LogUtils.getLogger().v(s);
                        // A body that is not JSON, or whose code is not a number, is printed and
                        // otherwise ignored.
                        try {
                            JSONObject j = new JSONObject(s);
                            // 10050：token 已失效(账号在别处登录)
                            if (j.has("code") && j.getInt("code") == 10050) {
                                CheckTokenState.getInstance(mPresenter.getActivity()).checkTokenState();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
