/*
 * Sends login requests to a server and applies the replies. Password login and the phone lookup
 * build an AES-encoded JSON body, while third-party login posts plain JSON; all three go through
 * HttpProxy with this object as callback, tagged 0, 7 or 3. success() splits on that tag, and each
 * branch writes the returned user over the first row of the local User table and publishes it
 * through UserInfoManager. It then either opens the next screen or just finishes the activity,
 * according to the ISGOMAIN flag. Each request method shows the shared progress dialog, and both
 * callbacks hide it first.
 */
package com.miletra.standard.login_new.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.codedecode.ObjectAESCodeWrapper;
import com.miletra.citybaobase.base.codedecode.ObjectCodeWrapperInterface;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.citybaobase.beautydali.bean.ThirdUserInfo;
import com.miletra.citybaobase.loginandregister.bean.UserInfo;
import com.miletra.citybaobase.loginandregister.ui.GetPassWordActivity;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.User;
import com.miletra.greendao.UserDao;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login.model.SwitchCityModel;
import com.miletra.standard.login_new.presenter.VerificationCodePresenter;
import com.miletra.standard.switchcity.SelectCityActivity;
import com.miletra.standard.switchcity.SelectCityNet;
import com.miletra.standard.switchcity.bean.SelectCityBean;
import com.miletra.standard.switchcity.model.CityDataModel;
import com.miletra.standard.utils.LogUtils;
import com.miletra.standard.utils.ProgressBarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own NetWorkInterface, so every HttpProxy post made by the three request methods
 * returns into success() or failed(), where requestID tells them apart.
 */
public class ThirdLoginModel implements NetWorkInterface {

    /**
     * Both this and mActivity are copied from the presenter in the constructor; mActivity serves
     * navigation and finish(), mContext serves preferences, dialogs and toasts.
     */
    private Context mContext;

    private Activity mActivity;

    private VerificationCodePresenter mPresenter;
    /**
     * One progress helper is shared by all three request methods and hidden at the start of both
     * callbacks.
     */
    private ProgressBarUtils utils;
    public static final String TAG = "Login";

    /**
     * Read only in success(): true opens the next screen after a login, false only finishes the
     * activity. It starts true and only getAccessCode changes it, so third-party and phone-lookup
     * replies use whatever value was last set.
     */
    private boolean ISGOMAIN = true;

    /**
     * The presenter must already hold a context and an activity, since both are copied once here
     * and the progress helper is built from the context.
     */
    public ThirdLoginModel(VerificationCodePresenter presenter) {
        mPresenter = presenter;
        mContext = mPresenter.getContext();
        mActivity = mPresenter.getActivity();
        utils = new ProgressBarUtils(mContext);

    }

    /**
     * Builds the request signature. The five values are sorted in natural String order (by UTF-16
     * code units, so digits come before lowercase letters), joined with no separator and SHA-1
     * hashed. For example the values x, b1, 9, c and a2 sort to 9, a2, b1, c, x, and the hashed
     * input is 9a2b1cx. Because of the sort, only the set of values matters and not the order of
     * the arguments.
     */
    private String jiami(String appId, String name,
                         String password, String timestamp, String nonce) {

        Log.v(TAG, "name==>" + name);

        Log.v(TAG, "timestamp==>" + timestamp);

        Log.v(TAG, "nonce==>" + nonce);

        List<String> appList = new ArrayList<>();
        appList.add(name);
        appList.add(password);
        appList.add(timestamp);
        appList.add(nonce);
        appList.add(appId);

        Collections.sort(appList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        StringBuffer temp = new StringBuffer();
        for (String str : appList) {
            temp.append(str);
        }
        // shaHex gives the SHA-1 digest as 40 lowercase hex characters.
        String aString = DigestUtils.shaHex(temp.toString());

        return aString;
    }

    /**
     * Returns a 30-character nonce. Each round fills 20 slots, each with an even digit (0, 2, 4, 6
     * or 8, when the drawn digit is even) or a random lowercase letter (when it is odd). It then
     * keeps the slot at a random index from 0 to 18. For example, a draw of 7 puts a letter in its
     * slot and a draw of 4 puts "4", so odd digits never appear in the result.
     */
    private String random() {
        String msg = "";
        for (int i = 0; i < 30; i++) {
            String[] readomHard = new String[20];
            int readomWordIndex = (int) (Math.random() * 19);
            for (int j = 0; j < 20; j++) {
                int readomWordNum = (int) (Math.random() * 10);
                char readomLetter = (char) (Math.random() * 26 + 'a');
                if (readomWordNum % 2 == 0) {
                    readomHard[j] = readomWordNum + "";
                } else {
                    readomHard[j] = readomLetter + "";
                }
            }
            msg = msg + readomHard[readomWordIndex];
        }
        return msg;
    }

    /**
     * 提交用户名密码
     *
     * @param name
     * @param password
     * @param ISGOMAIN
     */
    public void getAccessCode(String name, String password, boolean ISGOMAIN) {

        // Password login, with its reply tagged 0. The flag has to be stored before the post
        // because success() reads it when the reply arrives; a second call made before then
        // overwrites it.
        this.ISGOMAIN = ISGOMAIN;
        utils.initProgress().show();

        JSONObject json = new JSONObject();

        try {
            // Each of these strings is built once and used both in the body and in the signature,
            // which keeps the two identical.
            String timestamp = System.currentTimeMillis() + "";
            String nonce = random() + "";

            json.put("userAccount", name);
            json.put("nonce", nonce);
            json.put("timestamp", timestamp);
            json.put("appId", Config.APPID);

            // DeviceId is read from the "setting" preferences; if it was never stored, the body
            // carries an empty string.
            SharedPreferences mySharedPreferences = mContext.getSharedPreferences("setting", Activity.MODE_PRIVATE);
            String DeviceId = mySharedPreferences.getString("DeviceId", "");

            json.put("deviceId", DeviceId);
            // The password is never put in the body; only its MD5 hex enters the signature,
            // together with the account, timestamp, nonce and app id.
            json.put("signature", jiami(Config.APPID, name, DigestUtils.md5Hex(password), timestamp, nonce));

            Log.v(TAG, "yjq加密前==>" + json.toString());
            // The whole JSON is AES-encoded and posted as the raw body; the reply is handled in
            // the else branch of success().
            String mm = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + mm);


            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(this, mm, "http://api.login.example:8060/core" + CommonConstant.URL.URL_USER_LOGIN_REQUEST, 0);
            Log.v(TAG, "http://api.login.example:8060/core" + CommonConstant.URL.URL_USER_LOGIN_REQUEST);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 第三方登录
     *
     * @param info
     */
    public void setThridUserInfo(ThirdUserInfo info) {

        // Third-party login, with its reply tagged 3. Unlike the other two requests, the body is
        // plain JSON posted to Config.LOGIN_URL, with Config.PKID rather than Config.APPID as
        // appId and a fixed accountType of 3.
        utils.initProgress().show();

        JSONObject json = new JSONObject();
        try {

            // 第三方登陆
            json.put("thirdUnionId", info.getUser_id());
            json.put("accountType", 3);
            json.put("appId", Config.PKID);
            //其他可不填
            json.put("nickName", info.getNickname());
            json.put("headImg", info.getHead_img2());
            // Only an exact match of the gender string against that literal gives userSex 1; any
            // other text gives 0.
            if (info.getGender().equals("男")) {
                json.put("userSex", 1);
            } else {
                json.put("userSex", 0);
            }

            Log.v(TAG, json.toString());
            String mm = json.toString();

            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(this, mm, Config.LOGIN_URL + CommonConstant.URL.URL_THIRD_USER_LOGIN_NEW, 3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户用换城拿数据
     *
     * @param name
     */
    public void getUserFromSwitchCity(String name) {
        // Looks up a user by phone, with its reply tagged 7. The body is AES-encoded like password
        // login, and the reply goes through the same else branch of success(), so a hit stores the
        // user and navigates by the current ISGOMAIN value.
        utils.initProgress().show();

        JSONObject json = new JSONObject();

        try {
            json.put("userPhone", name);

            Log.v(TAG, "加密前==>" + json.toString());
            String mm = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + mm);

            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(this, mm, "http://api.login.example:8060/core" + CommonConstant.URL.URL_SWITCH_CITY_GET_USER, 7);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on requestID. Tag 3 is the third-party reply, judged by a code field and carrying
     * plain JSON data; every other tag (0 and 7 here) is judged by errCode and carries AES-encoded
     * data.
     */
    @Override
    public void success(String response, int requestID) {

        // The dialog is hidden first so it goes away on every outcome, including replies that fail
        // to parse.
        utils.hide();

        if (requestID == 3) {
            // 第三方登陆
            Log.v(TAG, "原始数据==》" + response);
            try {
                JSONObject j = new JSONObject(response);

                // Only code 1 counts as success and any other code shows the failure toast; a
                // missing code field throws and is only logged.
                if (j.getInt("code") == 1) {

                    ObjectCodeWrapperInterface mocwi = new ObjectAESCodeWrapper();
                    Gson gson = new Gson();
                    // Here the data field is plain JSON, parsed straight into UserInfo by Gson.
                    // The token arrives at the top level of the reply and is copied into the
                    // nested user before that user is stored.
                    UserInfo mUserInfo = gson.fromJson(j.getString("data"), UserInfo.class);

                    // 获取UserToken
                    mUserInfo.user.setUserToken(mUserInfo.userToken);

                    // Opens the local User database through the DAO classes each time a reply
                    // arrives.
                    SQLiteDatabase db = new DaoMaster.DevOpenHelper(mActivity, "User", null).getWritableDatabase();

                    DaoMaster daoMaster = new DaoMaster(db);
                    UserDao userDao = daoMaster.newSession().getUserDao();

                    // The table is kept to one row. An empty table gets the server user inserted,
                    // otherwise nothing is added, and in both cases the first row is then
                    // overwritten field by field. For example, a later login with a different
                    // account replaces the earlier account's data in that same row instead of
                    // adding a row.
                    if (userDao.queryBuilder().list().size() == 0) {

                        userDao.insertOrReplace(mUserInfo.user);

                        Log.v(TAG, "3 =======" + mUserInfo.user);

                    }

                    // Loading by the first row's id gives the entity to update; its id is kept and
                    // every listed field is taken from the reply.
                    User user = userDao.loadByRowId(userDao.queryBuilder().list().get(0).getId());

                    Log.v(TAG, "=======" + user.getUserSex() + "");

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
                    // thirdUnionId comes from the top level of the reply, not from the nested user
                    // as in the other branch.
                    user.setThirdUnionId(mUserInfo.thirdUnionId);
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
                    user.setUserToken(mUserInfo.user.getUserToken());

                    userDao.update(user);

                    // The user is published before the city step because sendUserSingleCityInfo
                    // reads the token through UserInfoManager.
                    UserInfoManager.setUser(user);

                    if (ISGOMAIN) {

                        // With exactly one city available and no region on the account, that city
                        // is registered on the server in the background and also set locally at
                        // once. That lets the check below go to the main screen without waiting
                        // for the server's reply. With zero or several cities, or a region already
                        // set, nothing changes here.
                        ArrayList<SelectCityBean> cities = CityDataModel.getInstance(mActivity).getCities();
                        if (cities != null && cities.size() == 1 && mUserInfo.userApp != null
                                && StringUtil.isEmpty(mUserInfo.userApp.getRegionId())) {
                            sendUserSingleCityInfo(cities.get(0));
                            mUserInfo.userApp.setRegionId(cities.get(0).getPkid());
                        }


                        // A missing userApp, or a null or empty region, opens city selection with
                        // type 0 and leaves this activity running. Otherwise the region is saved
                        // to preferences and to the shared constant before MainActivity opens and
                        // this activity finishes.
                        if (mUserInfo.userApp == null || mUserInfo.userApp.getRegionId() == null
                                || mUserInfo.userApp.getRegionId().isEmpty()) {
                            //没有城市id，跳转到切换城市的页面
                            Intent intent = new Intent(mActivity, SelectCityActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("type", 0);
                            mActivity.startActivity(intent);
                        } else {
                            CityDataModel.getInstance(mContext).setRegionIdSP(mUserInfo.userApp.getRegionId());
                            CommonConstant.NEWSTYPE.REGION_ID = mUserInfo.userApp.getRegionId();
                            Intent intent = new Intent(mActivity, MainActivity.class);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        }
                    } else {
                        mActivity.finish();
                    }

                    // The toast follows every successful path, whichever screen was opened.
                    Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            Log.v(TAG, "原始数据==》" + response);
            try {

                JSONObject j = new JSONObject(response);
                // errCode 0 is success, 40080 shows a dialog whose OK button opens
                // GetPassWordActivity, and any other value shows an error toast.
                if (j.getInt("errCode") == 0) {

                    Log.v(TAG, "解密前==》" + j.getString("data"));
                    // the decrypted user carries its token and password, so it is not logged
                    Log.v(TAG, "yjq解密后==》用户信息");

                    ObjectCodeWrapperInterface mocwi = new ObjectAESCodeWrapper();
                    // In this branch the data field is AES-encoded and decoded into UserInfo by
                    // the wrapper, unlike the plain Gson parse in the third-party branch.
                    UserInfo mUserInfo = (UserInfo) mocwi.DecodJsonStringToObject(j.getString("data"), UserInfo.class);

                    // 获取UserToken
                    mUserInfo.user.setUserToken(mUserInfo.userToken);

                    SQLiteDatabase db = new DaoMaster.DevOpenHelper(mContext, "User", null).getWritableDatabase();

                    DaoMaster daoMaster = new DaoMaster(db);

                    UserDao userDao = daoMaster.newSession().getUserDao();

                    // Same one-row sync as the third-party branch, except that thirdUnionId is
                    // taken from the nested user.
                    if (userDao.queryBuilder().list().size() == 0) {

                        userDao.insertOrReplace(mUserInfo.user);

                        Log.v(TAG, "1=======" + mUserInfo.user);

                    }
                    // The first row is read and then reloaded by its id; the reloaded entity is
                    // the one updated.
                    User user2 = userDao.queryBuilder().list().get(0);
                    User user = userDao.loadByRowId(user2.getId());

                    Log.v(TAG, "=======" + user + "");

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
                    user.setUserToken(mUserInfo.user.getUserToken());

                    userDao.update(user);

                    UserInfoManager.setUser(user);


                    // Navigation happens before the preference writes and the remind request
                    // below. finish() only schedules the end of the activity, so the code after it
                    // still runs.
                    if (ISGOMAIN) {
                        Intent intent = new Intent(mActivity,
                                MainActivity.class);
                        mActivity.startActivity(intent);
                        // The slide animation is applied only on the path to the main screen.
                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        mActivity.finish();
                    } else {
                        mActivity.finish();
                    }


                    // The phone held in the application's preferences is stored under Config.APPID
                    // through SwitchCityModel.
                    String phone = CityBaoApplication.getApplication().getSharedPreferencesUserData();
                    SwitchCityModel.getInstance(mContext.getApplicationContext()).writeToPreferenceByAppId(Config.APPID, phone);


                    // Stops here if no user can be read back; otherwise the remind settings are
                    // fetched with the stored token.
                    if (UserInfoManager.getUser(mContext) == null) {
                        return;
                    } else {

                        // The body holds only the user token, AES-encoded like the other posts.
                        // The request has its own callback, so its reply never reaches this
                        // class's success().
                        final JSONObject json = new JSONObject();
                        try {
                            json.put("userToken", UserInfoManager.getUser(mContext).getUserToken());

                            Log.v(TAG, "加密前==>" + json.toString());
                            String mm = AES.encode(json.toString());
                            Log.v(TAG, "加密后==>" + mm);


                            HttpProxy mHttpProxy = new HttpProxy();
                            mHttpProxy.makePost(new NetWorkInterface() {

                                @Override
                                public void success(String response, int requestID) {
                                    try {
                                        JSONObject j = new JSONObject(response);
                                        Log.v(TAG, "解密前=1111=》" + j.getString("data"));

                                        // A literal "{}" data string means there are no saved
                                        // settings, and all four remind flags are written as 1.
                                        // Any other data is AES-decoded and its messRemind,
                                        // voiceRemind and shakeRemind values are copied, while
                                        // messDetail is always written as 1.
                                        if (j.getString("data").equals("{}")) {

                                            SharedPreferences mySharedPreferences = mContext.getSharedPreferences("RemindConfig", Activity.MODE_PRIVATE);

                                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                                            editor.putInt("messRemind", 1);
                                            editor.putInt("voiceRemind", 1);
                                            editor.putInt("shakeRemind", 1);
                                            editor.putInt("messDetail", 1);
                                            editor.commit();

                                        } else {
                                            Log.v(TAG, "解密后==》" + AES.decode(j.getString("data")));
                                            JSONObject remind = new JSONObject(AES.decode(j.getString("data")));


                                            SharedPreferences mySharedPreferences = mContext.getSharedPreferences("RemindConfig", Activity.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = mySharedPreferences.edit();

                                            // A messRemind of 1 calls setDoNotDisturb with 0, 0,
                                            // 0, 0; any other value calls it with 0, 0, 23, 59.
                                            // Neither callback acts on the result.
                                            if (remind.getInt("messRemind") == 1) {
                                                CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
                                                cloudPushService.setDoNotDisturb(0, 0, 0, 0, new CommonCallback() {
                                                    @Override
                                                    public void onSuccess(String s) {

                                                    }

                                                    @Override
                                                    public void onFailed(String s, String s1) {
                                                    }
                                                });

                                            } else {
                                                CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
                                                cloudPushService.setDoNotDisturb(0, 0, 23, 59, new CommonCallback() {
                                                    @Override
                                                    public void onSuccess(String s) {

                                                    }

                                                    @Override
                                                    public void onFailed(String s, String s1) {
                                                    }
                                                });

                                            }

                                            // commit() writes the preferences synchronously on
                                            // this callback's thread.
                                            editor.putInt("messRemind", remind.getInt("messRemind"));
                                            editor.putInt("voiceRemind", remind.getInt("voiceRemind"));
                                            editor.putInt("shakeRemind", remind.getInt("shakeRemind"));
                                            editor.putInt("messDetail", 1);
                                            editor.commit();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    Log.v(TAG, "aaaaaaaaaaaaa==>" + response);
                                }

                                @Override
                                public void failed(String response, int requestID) {
                                    Log.v(TAG, "bbbbbbbbbb==>" + response);
                                }
                            }, mm, "http://api.login.example:8060/core/userRemind/getUserRemind", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (j.getInt("errCode") == 40080) {
                    // The dialog's layout is inflated from mContext; Cancel only dismisses the
                    // dialog, and OK starts GetPassWordActivity.
                    LayoutInflater inflaterDl = LayoutInflater.from(mContext);
                    RelativeLayout layout = (RelativeLayout) inflaterDl.inflate(R.layout.dilog_for_login, null);

                    final Dialog dialog = new AlertDialog.Builder(mContext).create();
                    dialog.show();
                    dialog.getWindow().setContentView(layout);
                    Button btnCancel = (Button) layout.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // 确定
                    Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(mContext, GetPassWordActivity.class);
                            mContext.startActivity(intent);
                        }
                    });

                } else {
                    Toast.makeText(mContext, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Hides the progress dialog and shows the raw failure text as a toast; no flag, stored user or
     * activity changes.
     */
    @Override
    public void failed(String response, int requestID) {
        utils.hide();
        Log.v(TAG, "yjq==》" + response);
        Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show();
    }


    //根据注册单个城市的信息，发送请求
    private void sendUserSingleCityInfo(final SelectCityBean bean) {

        // Registers the chosen region for the current user. The scalars converter is added before
        // Gson so that String request and response bodies are handled as plain text, because
        // Retrofit tries converters in the order they were added.
        Retrofit retrofit = new Retrofit.Builder().addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(Config.LOGIN_URL).build();


        SelectCityNet netModel = retrofit.create(SelectCityNet.class);

        String s = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // Needs the user already set in UserInfoManager; success() does that before calling
            // here.
            jsonObject.put("userToken", UserInfoManager.getUser(mActivity).getUserToken());
            jsonObject.put("regionId", bean.getPkid());
            jsonObject.put("appId", Config.PKID);

            s = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The call runs on a new thread and delivers its result to the main thread. The reply is
        // only logged and its code read, so the login flow neither waits for it nor depends on it.
        netModel.sendSelectCity(s)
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
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            jsonObject.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
