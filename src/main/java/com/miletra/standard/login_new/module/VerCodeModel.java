/*
 * Runs the network side of login by phone and SMS code: it requests a code, submits the code to
 * log in, and picks the next screen from the account the server returns. Each request builds a
 * JSON body with org.json, sends it as a string through a Retrofit service on Config.LOGIN_URL,
 * runs it on a new thread and handles the answer on the Android main thread. Results go to the
 * presenter given to the constructor, or become toasts and activity starts on that presenter's
 * activity. A successful login stores the account in the local greenDAO "User" database and hands
 * it to UserInfoManager.
 */
package com.miletra.standard.login_new.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.citybaobase.loginandregister.bean.UserInfo;
import com.miletra.citybaobase.loginandregister.ui.RegisterThreeActivity;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.User;
import com.miletra.greendao.UserDao;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login_new.net.VerificationCodeModel;
import com.miletra.standard.login_new.presenter.VerificationCodePresenter;
import com.miletra.standard.switchcity.SelectCityActivity;
import com.miletra.standard.switchcity.SelectCityNet;
import com.miletra.standard.switchcity.bean.SelectCityBean;
import com.miletra.standard.switchcity.model.CityDataModel;
import com.miletra.standard.utils.LogUtils;
import com.miletra.standard.utils.ProgressBarUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The constructor reads the context and activity from the presenter once, and every later toast,
 * intent and database call uses those stored references.
 */
public class VerCodeModel {
    private static String TAG = "VerCodeModel";
    private VerificationCodePresenter mPresenter;
    private Context mContext;
    private Activity mActivity;
    /**
     * Login writes the login request body here and loginBeforeChecked reads it, so
     * loginBeforeChecked sends whatever Login built most recently, or an empty string if Login has
     * not run.
     */
    String s2 = "";
    /**
     * Login shows this progress dialog, and each callback of the login observers hides it, whether
     * the request succeeds or fails.
     */
    private ProgressBarUtils utils;

    public VerCodeModel(VerificationCodePresenter presenter) {
        mPresenter = presenter;
        mContext = mPresenter.getContext();
        mActivity = mPresenter.getActivity();
        utils = new ProgressBarUtils(mContext);
    }

    /**
     * A messageType of "1" selects the first template code and any other value selects the second.
     * If building the JSON throws, s stays empty and the request is still sent with an empty body.
     */
    public void getVerCode(String messageType, String number) {
        JSONObject json = new JSONObject();
        String s = "";
        try {
            json.put("userPhone", number);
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
        Retrofit retrofit = new Retrofit.Builder().addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(Config.LOGIN_URL).build();
        VerificationCodeModel codeModel = retrofit.create(VerificationCodeModel.class);
        // The answer is delivered on the main thread so that the presenter callback and the toasts
        // can touch the UI.
        codeModel.verCode(s).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A network failure is only logged. The presenter is not called, so the screen
                // gets no result for this request.
                e.printStackTrace();
                Log.v(TAG, String.valueOf(e.getMessage()));

            }

            @Override
            public void onNext(String s) {
                Log.v(TAG, "验证码信息" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Code 1 passes the "data" string to the presenter. 11033 shows the toast
                    // saying the request limit has been reached, and any other code shows a
                    // generic failure toast. An answer without "code" throws here, lands in the
                    // catch below, and nothing is shown.
                    if (jsonObject.getInt("code") == 1) {
                        String data = jsonObject.getString("data");
                        mPresenter.getVerCodeComplete(data);
                    } else if (jsonObject.getInt("code") == 11033) {
                        Toast.makeText(mActivity, "获取验证码次数已达上限", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, "获取验证码失败!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the phone, pkid as appId and the entered code. On success it saves the user and opens
     * one of three screens. Callers must be on the main thread, because the progress dialog is
     * shown right away.
     */
    public void Login(final String phone, String pkid, String code) {

        utils.initProgress().show();
        JSONObject json1 = new JSONObject();
        JSONObject json2 = new JSONObject();
        try {
            json1.put("userPhone", phone);
            json1.toString();
            json2.put("userPhone", phone);
            json2.put("appId", pkid);
            json2.put("verifyCode", code);
            s2 = json2.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This builder has only the scalars converter, which is enough because the response is
        // read as a raw String and parsed by hand.
        Retrofit retrofit = new Retrofit.Builder().addConverterFactory(ScalarsConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(Config.LOGIN_URL).build();
        VerificationCodeModel codeModel = retrofit.create(VerificationCodeModel.class);
        codeModel.login(s2).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
                utils.hide();
            }

            @Override
            public void onError(Throwable e) {
                utils.hide();
                Log.v(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            @Override
            public void onNext(String s) {
                Log.v(TAG, s);
                utils.hide();
                String data = "";
                try {
                    JSONObject j = new JSONObject(s);
                    // A missing "code" goes to the else branch like any other failure.
                    if (j.has("code") && j.getInt("code") == 1) {
                        String userData = CityBaoApplication.getApplication().getSharedPreferencesUserData();
                        // The stored phone is overwritten in both branches. Only a different phone
                        // also resets the click-count flag, so logging in again with the same
                        // number keeps it.
                        if (phone.equals(userData)) {
                            CityBaoApplication.getApplication().setSharedPreferencesUserData(phone);
                        } else {
                            CityBaoApplication.getApplication().setSharedPreferencesUserData(phone);
                            CityBaoApplication.getApplication().setSharedPreferencesUserClickCount(false);
                        }
                        data = j.getString("data");
                    } else {
                        // Code 10033 means the code was wrong. Other codes show the server's
                        // "message" text. The return skips saving and navigation. If "message" is
                        // missing, getString throws, the catch runs, data stays empty, and nothing
                        // further happens.
                        if (j.has("code") && j.getInt("code") == 10033) {
                            Toast.makeText(mActivity, "您输入的验证码有误!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, j.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // data is still empty here when the answer could not be parsed, so no screen
                // change happens.
                if (!data.isEmpty()) {
                    Gson gson = new Gson();
                    UserInfo mUserInfo = gson.fromJson(data, UserInfo.class);
                    saveInSQL(mUserInfo);
                    ArrayList<SelectCityBean> cities = CityDataModel.getInstance(mActivity).getCities();//获取城市列表
                    // With exactly one city and no region on the account, that city is chosen
                    // automatically. A null or multi-city list, or an answer without userApp, leaves
                    // the choice to the user.
                    if (cities != null && cities.size() == 1 && mUserInfo.userApp != null && StringUtil.isEmpty(mUserInfo.userApp.getRegionId())) {//当城市只有一个时,直接上传城市信息
                        // The upload runs after saveInSQL has passed the new user to
                        // UserInfoManager.setUser, and sendUserSingleCityInfo reads the token from
                        // there. Its answer is not awaited.
                        sendUserSingleCityInfo(cities.get(0));
                        // The region is set locally as well, so the branches below treat the
                        // account as having a region. A user with a password and no region then
                        // goes to MainActivity instead of city selection.
                        mUserInfo.userApp.setRegionId(cities.get(0).getPkid());
                    }
                    //跳转
                    if (mUserInfo.user != null && StringUtil.isEmpty(mUserInfo.user.getUserPwd())) {
                        Intent i = new Intent();
                        i.setClass(mActivity, RegisterThreeActivity.class);
                        i.putExtra("mPhone", phone);
                        i.putExtra("regionId", mUserInfo.userApp == null ? null : mUserInfo.userApp.getRegionId());
                        mActivity.startActivity(i);
                        mActivity.finish();
                    } else if (mUserInfo.userApp == null || StringUtil.isEmpty(mUserInfo.userApp.getRegionId())) {
                        Intent intent = new Intent(mActivity, SelectCityActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type", 0);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    } else {
                        // 保存设置镇街区或县区ID
                        CityDataModel.getInstance(mContext).setRegionIdSP(mUserInfo.userApp.getRegionId());
                        // The region id is kept in this static field as well as in preferences.
                        CommonConstant.NEWSTYPE.REGION_ID = mUserInfo.userApp.getRegionId();
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(com.misarix.zaozhuang.R.anim.push_left_in, com.misarix.zaozhuang.R.anim.push_left_out);
                        mActivity.finish();
                    }
                }

            }
        });
    }

    /**
     * Posts the user's token, the chosen region and the app id to record a city picked
     * automatically. The answer is only logged and failures are only printed, so the login flow
     * continues either way.
     */
    private void sendUserSingleCityInfo(SelectCityBean bean) {
        Retrofit retrofit = new Retrofit.Builder().addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(Config.LOGIN_URL).build();
        SelectCityNet netModel = retrofit.create(SelectCityNet.class);
        String s = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // This takes the token from UserInfoManager, which is why Login calls this only after
            // saveInSQL.
            jsonObject.put("userToken", UserInfoManager.getUser(mActivity).getUserToken());
            jsonObject.put("regionId", bean.getPkid());
            jsonObject.put("appId", Config.PKID);
            s = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netModel.sendSelectCity(s).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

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
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server whether the phone is registered, then chains the login request on that
     * answer with flatMap, so only one result stream reaches the observer below.
     */
    private void loginBeforeChecked(VerificationCodeModel vcmodel, final String json, final String userPhone) {
        final VerificationCodeModel codeModel = vcmodel;
        codeModel.checkPhoneRegisted(json).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String s) {
                Log.v(TAG, " s : " + s);
                int data = 0;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The "data" value is read only when "code" is present. Otherwise, or on a
                    // parse error, data stays 0 and the phone is treated as unregistered.
                    if (jsonObject.has("code")) {
                        data = jsonObject.getInt("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Observable<String> observable;
                // A registered phone (data 1) sends the login body stored in s2. Any other value
                // opens RegisterThreeActivity and returns an empty stream, so only onCompleted
                // runs and hides the dialog.
                if (data == 1) {
                    observable = codeModel.login(s2);
                } else {
                    Intent i = new Intent();
                    i.setClass(mActivity, RegisterThreeActivity.class);
                    i.putExtra("mPhone", userPhone);
                    mActivity.startActivity(i);
                    observable = codeModel.login(s2);
                    observable = Observable.empty();
                }
                return observable;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
                utils.hide();
            }

            @Override
            public void onError(Throwable e) {
                utils.hide();
                Log.v(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            @Override
            public void onNext(String s) {
                Log.v(TAG, s);
                utils.hide();
                String data = "";
                try {
                    JSONObject j = new JSONObject(s);
                    // Unlike Login, success here saves the user and goes straight to MainActivity,
                    // without the password or region checks.
                    if (j.has("code") && j.getInt("code") == 1) {
                        data = j.getString("data");
                    } else {
                        Toast.makeText(mActivity, j.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!data.isEmpty()) {
                    Gson gson = new Gson();
                    UserInfo mUserInfo = gson.fromJson(data, UserInfo.class);
                    saveInSQL(mUserInfo);
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(com.misarix.zaozhuang.R.anim.push_left_in, com.misarix.zaozhuang.R.anim.push_left_out);
                    mActivity.finish();
                }
            }
        });
    }

    /**
     * Opens the "User" database, inserts the server's user only when the table is empty, then
     * copies every field of the server copy onto the first stored row and updates it. The table
     * therefore holds a single account row. Logging in as B after A keeps A's row id but replaces
     * all of its fields with B's.
     */
    private void saveInSQL(UserInfo mUserInfo) {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(mContext, "User", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        UserDao userDao = daoSession.getUserDao();
        QueryBuilder<User> qb = userDao.queryBuilder();
        List<User> users = qb.list();
        if (users.size() == 0) {
            userDao.insertOrReplace(mUserInfo.user);
            Log.v(TAG, "1=======" + mUserInfo.user);
        }
        QueryBuilder<User> qb2 = userDao.queryBuilder();
        // The first row is reloaded by its row id, so the update below changes the row already
        // stored, including one inserted just above.
        User user = userDao.loadByRowId(qb2.list().get(0).getId());
        Log.v(TAG, "=======" + user);
        user.setAppId(mUserInfo.user.getAppId());
        user.setCreateTime(mUserInfo.user.getCreateTime());
        user.setEquipId(mUserInfo.user.getEquipId());
        user.setHeadImg(mUserInfo.user.getHeadImg());
        user.setIdCard(mUserInfo.user.getIdCard());
        user.setModifyTime(mUserInfo.user.getModifyTime());
        user.setNickName(mUserInfo.user.getNickName());
        user.setPageIndex(mUserInfo.user.getPageIndex());
        user.setPageSize(mUserInfo.user.getPageSize());
        user.setPkid(mUserInfo.user.getPkid());
        user.setRealName(mUserInfo.user.getRealName());
        user.setRemark(mUserInfo.user.getRemark());
        user.setThirdUnionId(mUserInfo.user.getThirdUnionId());
        user.setUserAccount(mUserInfo.user.getUserAccount());
        user.setUserAddr(mUserInfo.user.getUserAddr());
        user.setUserMail(mUserInfo.user.getUserMail());
        user.setUserOpenId(mUserInfo.user.getUserOpenId());
        user.setUserPhone(mUserInfo.user.getUserPhone());
        user.setUserPwd(mUserInfo.user.getUserPwd());
        user.setUserQr(mUserInfo.user.getUserQr());
        user.setUserRegion(mUserInfo.user.getUserRegion());
        user.setUserSex(mUserInfo.user.getUserSex());
        user.setUserSign(mUserInfo.user.getUserSign());
        user.setUserStatus(mUserInfo.user.getUserStatus());
        user.setUserType(mUserInfo.user.getUserType());
        // The token comes from the wrapper object, not from its user field, so it is set
        // separately from the other copied fields.
        user.setUserToken(mUserInfo.userToken);
        userDao.update(user);
        // The updated entity becomes the current user for the rest of the app, including the token
        // read by sendUserSingleCityInfo.
        UserInfoManager.setUser(user);
    }


    /**
     * Looks up the head image for a phone number. A non-empty data.headImg with code 1 calls
     * getHeadImgSuccess, and any other code or an empty image calls getHeadImgFailed.
     */
    public void getHeadImgByPhone(final String phone) {
        Retrofit retrofit = new Retrofit.Builder().addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(Config.LOGIN_URL).build();
        VerificationCodeModel codeModel = retrofit.create(VerificationCodeModel.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userPhone", phone);
            String s = jsonObject.toString();
            // Building the body and subscribing share one try block, so a JSON error while
            // building the body skips the request entirely.
            codeModel.getHeadImgByPhone(s).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A network failure only prints the stack trace, and neither presenter
                    // callback is called.
                    e.printStackTrace();
                }

                @Override
                public void onNext(String s) {
                    Logger.json(s);
                    try {
                        JSONObject j = new JSONObject(s);
                        if (j.has("code") && j.getInt("code") == 1) {
                            // If "data" or "headImg" is missing, this throws into the catch below,
                            // and neither presenter callback is called.
                            String img = j.getJSONObject("data").getString("headImg");
                            if (!StringUtil.isEmpty(img)) {
                                mPresenter.getHeadImgSuccess(img);
                            } else {
                                mPresenter.getHeadImgFailed();
                            }
                        } else {
                            mPresenter.getHeadImgFailed();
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
}
