/*
 * Handles the network side of login: password login by two routes, third-party login, a check of
 * whether a phone is registered when switching city, and a lookup of a head image by phone.
 * Requests sent through HttpProxy are AES-encoded and answered through success and failed, which
 * branch on the action number given to makePost (0 account login, 3 third-party, 7 registration
 * check). The Retrofit requests send plain JSON and handle their replies in inline observers. A
 * successful login writes the user over the first row of the greenDAO "User" table, makes it
 * UserInfoManager's current user, and finishes the activity, often after starting the next screen.
 * Results the screen must show go back through the LoginPresenter given to the constructor.
 */
package com.miletra.standard.login.model;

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
import com.orhanobut.logger.Logger;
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
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.User;
import com.miletra.greendao.UserDao;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login.presenter.LoginPresenter;
import com.miletra.standard.login_new.net.VerificationCodeModel;
import com.miletra.standard.switchcity.SelectCityActivity;
import com.miletra.standard.switchcity.SelectCityNet;
import com.miletra.standard.switchcity.bean.SelectCityBean;
import com.miletra.standard.switchcity.model.CityDataModel;
import com.miletra.standard.utils.LogUtils;
import com.miletra.standard.utils.ProgressBarUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.security.SecureRandom;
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
 * Each HttpProxy post made here names this object as its callback, so success and failed receive
 * the replies for action numbers 0, 3 and 7 and must branch on them. The presenter, context,
 * activity and progress bar are shared by all requests.
 */
public class LoginModel implements NetWorkInterface {

    /**
     * Supplies the context and activity, and receives the results of the registration check and
     * the head-image lookup.
     */
    private LoginPresenter mPresenter;

    /**
     * Context used for preferences, the local database, the reminder request, dialogs and some
     * toasts.
     */
    private Context mContext;

    /**
     * Progress dialog that a login or check request shows when it starts and that its reply or
     * failure handler hides. Because it is shared, the first reply to arrive hides it even if
     * another request is still running.
     */
    private ProgressBarUtils utils;

    /**
     * Activity that a successful login finishes and uses to start the next screen.
     */
    private Activity mActivity;

    /**
     * Reads the context and activity from the presenter only once, so the presenter must already
     * be able to supply both when the model is built.
     */
    public LoginModel(LoginPresenter presenter) {
        mPresenter = presenter;
        mContext = mPresenter.getContext();
        mActivity = mPresenter.getActivity();
        utils = new ProgressBarUtils(mContext);
    }


    public static final String TAG = "Login";

    /**
     * A single SecureRandom shared by all instances, used only by random() to build request
     * nonces.
     */
    private static final SecureRandom RANDOM = new SecureRandom();


    /**
     * Decides whether a successful HttpProxy login opens MainActivity before finishing. Only the
     * three-argument getAccessCode sets it, so the third-party path uses the value from the last
     * such call, or false if there has been none.
     */
    private boolean ISGOMAIN;

    /**
     * Starts an account-password login over HttpProxy. The JSON body carries the account, a fresh
     * nonce and timestamp, the app id, the stored device id and a signature from jiami. It is
     * AES-encoded and posted with action 0, so the reply lands in the last branch of success. The
     * password is not put in the body; only its MD5 hex enters the signature.
     */
    public void getAccessCode(String account, String pwd, boolean ISGOMAIN) {
        this.ISGOMAIN = ISGOMAIN;
        utils.initProgress().show();
        JSONObject json = new JSONObject();
        // The timestamp and nonce are computed once because the same strings must appear both in
        // the body and in the signature input.
        String timestamp = "" + System.currentTimeMillis();
        String nonce = "" + random();
        try {

            json.put("userAccount", account);
            json.put("nonce", nonce);
            json.put("timestamp", timestamp);
            json.put("appId", Config.APPID);
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
            // Falls back to an empty string when no DeviceId has been stored in the "setting"
            // preferences, so the request is still sent.
            String DeviceId = sharedPreferences.getString("DeviceId", "");
            json.put("deviceId", DeviceId);
            // The password enters only as its MD5 hex digest, which jiami sorts together with the
            // account, timestamp and nonce before hashing.
            json.put("signature", jiami(Config.APPID, account, DigestUtils.md5Hex(pwd), timestamp, nonce));
            Log.v(TAG, "lmn加密前==>" + json.toString());

            // The whole JSON string is encoded with the shared AES helper; success decodes the
            // reply's data field with the same helper.
            String s = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + s);

            HttpProxy mHttpProxy = new HttpProxy();
            // Action 0 matches neither specific branch in success, so its reply goes to the
            // general login branch there.
            mHttpProxy.makePost(LoginModel.this, s, "http://api.login-backend.example:8060/core" + CommonConstant.URL.URL_USER_LOGIN_REQUEST, 0);
            Log.v(TAG, "http://api.login-backend.example:8060/core" + CommonConstant.URL.URL_USER_LOGIN_REQUEST);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a phone-password login through Retrofit instead of HttpProxy. The body is plain JSON
     * keyed by userPhone, with no AES step, and it is signed with Config.PKID as the app id. The
     * observer below handles the whole reply: code 1 logs the user in and picks the next screen,
     * four known error codes show fixed messages, and any other code shows the server's message.
     */
    public void getAccessCode(final String phone, String pwd) {

        utils.initProgress().show();
        JSONObject json = new JSONObject();
        final String timestamp = "" + System.currentTimeMillis();
        final String nonce = "" + random();
        try {

            json.put("userPhone", phone);
            json.put("nonce", nonce);
            json.put("timestamp", timestamp);
            json.put("appId", Config.PKID);
            // Same signature scheme as the HttpProxy login, but over the phone number and with
            // Config.PKID, matching the appId field above.
            json.put("signature", jiami(Config.PKID, phone, DigestUtils.md5Hex(pwd), timestamp, nonce));
            Log.v(TAG, "lmn加密前==>" + json.toString());

            String s = json.toString();

            // A new Retrofit client is built for each call. The scalars converter is registered
            // before Gson so the String body and String reply pass through as raw text rather than
            // as JSON-quoted strings.
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(Config.LOGIN_URL)
                    .build();
            VerificationCodeModel codeModel = retrofit.create(VerificationCodeModel.class);
            // The request runs on a new thread, and the observer runs on the Android main thread,
            // which the toasts and activity changes inside it need.
            codeModel.accountLogin(s).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {
                            // Hiding is repeated on the completion, error and next paths, so the
                            // bar also closes when the call ends with an error.
                            utils.hide();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or conversion errors are only logged; no message is shown
                            // and the login screen stays open.
                            utils.hide();
                            e.printStackTrace();
                            Log.v(TAG, String.valueOf(e.getMessage()));

                        }

                        @Override
                        public void onNext(String s) {
                            utils.hide();
                            // the reply carries the user's token and password, so it is not logged
                            Log.v(TAG, "登录信息");
                            try {
                                JSONObject j = new JSONObject(s);
                                // Code 1 means success. A reply without a code field falls through
                                // every branch to the final else.
                                if(j.has("code")&&j.getInt("code")==1){
                                    String data = j.getString("data");

                                    // Remembers the phone as the last logged-in user. Both
                                    // branches store it; only when it differs from the stored
                                    // phone is the click-count flag also reset to false, so
                                    // switching accounts starts that flag over.
                                    String userData = CityBaoApplication.getApplication().getSharedPreferencesUserData();
                                    if (phone.equals(userData)) {
                                        CityBaoApplication.getApplication().setSharedPreferencesUserData(phone);

                                    } else {
                                        CityBaoApplication.getApplication().setSharedPreferencesUserData(phone);
                                        CityBaoApplication.getApplication().setSharedPreferencesUserClickCount(false);// 将用户点击次数设置为false

                                    }



                                    // An empty data string skips storing the user and leaves the
                                    // login activity open with no message.
                                    if(!data.isEmpty()){
                                        Gson gson = new Gson();
                                        UserInfo mUserInfo = gson.fromJson(data, UserInfo.class);

                                        // Must run before sendUserSingleCityInfo, which reads the
                                        // token from the current user that saveInSQL sets at its
                                        // end.
                                        saveInSQL(mUserInfo);
                                        //只有一个城市且用户没有绑定城市时，默认将这个城市作为用户绑定的城市
                                        ArrayList<SelectCityBean> cities = CityDataModel.getInstance(mActivity).getCities();
                                        if(cities!=null&&cities.size()==1){
                                            //说明这时有一个城市
                                            if(mUserInfo.userApp!=null&&StringUtil.isEmpty(mUserInfo.userApp.getRegionId())){
                                                // The request is not awaited; the region is set
                                                // locally right after, whatever the server answers.
                                                sendUserSingleCityInfo(cities.get(0));
                                                //这个登录账号没有设置绑定的城市，默认加入这一项
                                                mUserInfo.userApp.setRegionId(cities.get(0).getPkid());
                                            }
                                        }
                                            //login success
                                        if(mUserInfo.userApp!=null&&StringUtil.isEmpty(mUserInfo.userApp.getRegionId())){
                                            //在这个位置跳转到选择城市的页面
                                            Intent intent = new Intent(mActivity, SelectCityActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("type", 0);
                                            mActivity.startActivity(intent);
                                            // The login activity is finished right after the city
                                            // picker is started, so Back from the picker does not
                                            // return to login.
                                            mActivity.finish();
                                        }else {
                                            //用户已设置了绑定的城市
                                            if(mUserInfo.userApp!=null && !mUserInfo.userApp.getRegionId().isEmpty()){
                                                //userApp不为空并且城市id不为空时，保存城市id
                                                CityDataModel.getInstance(mContext).setRegionIdSP(mUserInfo.userApp.getRegionId());
                                                // The region is kept both in preferences and in the
                                                // static CommonConstant field, so code reading
                                                // either one sees the new value.
                                                CommonConstant.NEWSTYPE.REGION_ID = mUserInfo.userApp.getRegionId();
                                            }
                                            Intent intent = new Intent(mActivity, MainActivity.class);
                                            mActivity.startActivity(intent);
                                            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                            mActivity.finish();
                                        }
                                    }
                                }else if(j.has("code")&&j.getInt("code")==10006){
                                    // The four fixed-message codes mean, in order: wrong account
                                    // or password, no password set yet, account does not exist,
                                    // and too many password attempts, try again later.
                                    Toast.makeText(mActivity, "帐号或密码错误", Toast.LENGTH_SHORT).show();
                                }else if(j.has("code")&&j.getInt("code")==10044){
                                    Toast.makeText(mActivity, "您还未设置密码", Toast.LENGTH_SHORT).show();
                                }else if(j.has("code")&&j.getInt("code")==10004){
                                    Toast.makeText(mActivity, "该账户不存在", Toast.LENGTH_SHORT).show();
                                }else if(j.has("code")&&j.getInt("code")==10010){
                                    Toast.makeText(mActivity, "密码输入次数超过限制，请稍候再试", Toast.LENGTH_SHORT).show();
                                }else {
                                    // Any other code, including a reply with no code field, shows
                                    // the server's message. If message is missing too, getString
                                    // throws and the JSONException is only printed.
                                    Toast.makeText(mActivity, j.getString("message"), Toast.LENGTH_SHORT).show();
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
     * 设置第三方用户信息
     *
     * @param info
     */
    public void setThridUserInfo(ThirdUserInfo info) {
        // Posts a third-party login with action 3. The body carries the third party's user id as
        // thirdUnionId, userType 3, the app id, the nickname and the head image, and is
        // AES-encoded like the account login. The action 3 branch of success handles the reply.
        utils.initProgress().show();
        JSONObject json = new JSONObject();
        try {
            json.put("thirdUnionId", info.getUser_id());
            json.put("userType", 3);
            json.put("appId", Config.APPID);
            json.put("nickName", info.getNickname());
            json.put("headImg", info.getHead_img2());
            // Only the exact string "男" (male) maps to 1; any other value maps to 0. The gender
            // must not be null, since equals is called on it.
            if (info.getGender().equals("男")) {
                json.put("userSex", 1);
            } else {
                json.put("userSex", 0);
            }
            Log.v(TAG, "加密前==>" + json.toString());

            String s = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + s);
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(LoginModel.this, s, "http://api.login-backend.example:8060/core" + CommonConstant.URL.URL_THIRD_USER_LOGIN, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断用户是否已注册
     *
     * @param phone
     */
    public void getUserFromSwitchCity(String phone) {
        // Asks the server whether a phone is registered by posting an AES-encoded userPhone with
        // action 7. Both success and failed answer through checkUserFromSwitchCityResult on the
        // presenter.
        utils.initProgress().show();
        JSONObject json = new JSONObject();
        try {
            json.put("userPhone", phone);
            Log.v(TAG, "加密前==>" + json.toString());

            String s = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + s);
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(LoginModel.this, s, "http://api.login-backend.example:8060/core" + CommonConstant.URL.URL_SWITCH_CITY_GET_USER, 7);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the request signature from the account or phone, the password's MD5 hex, the
     * timestamp and the nonce. They are sorted in String.compareTo order, by UTF-16 code unit, so
     * digits sort before lowercase letters. Then they are joined with no separator and hashed with
     * SHA-1 to 40 lowercase hex characters. For example "zed", "5a1f", "1234" and "a9b8" sort to
     * "1234", "5a1f", "a9b8", "zed", so the hashed input is "12345a1fa9b8zed". Because of the
     * sort, the result does not depend on the order in which the parts were added.
     */
    private String jiami(String appId, String name, String password, String timestamp, String nonce) {
//        将用户名、密码md5、时间戳、nonce升序排列后按顺序拼接，最后进行sha1加密。
//
//        nonce的获取为 30位随机数，每位都是0-9之间的数字或者a-z之间的字符
        Log.v(TAG, "name==>" + name);
        Log.v(TAG, "timestamp==>" + timestamp);
        Log.v(TAG, "nonce==>" + nonce);
        List<String> params = new ArrayList<>();
        params.add(name);
        params.add(password);
        params.add(timestamp);
        params.add(nonce);
        // This comparator gives the same natural ordering Collections.sort would use without one.
        Collections.sort(params, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        StringBuffer temp = new StringBuffer();
        for (String param : params) {
            temp.append(param);
        }
        String aString = DigestUtils.shaHex(temp.toString());
        return aString;

    }


    /**
     * 得到一个30位的随机字符串
     *
     * @return
     */
    private String random() {
        // Builds the nonce one character per round for 30 rounds, so the result is always 30
        // characters long. Each round fills 20 candidates and keeps one of them. A candidate is an
        // even digit (0, 2, 4, 6 or 8) when its random 0–9 value is even, and a lowercase letter
        // when that value is odd.
        String msg = "";
        for (int i = 0; i < 30; i++) {
            String readomHard[] = new String[20];
            // nextDouble() is below 1, so the product with 19 truncates to an index from 0 to 18;
            // the last of the 20 candidates is never picked.
            final int readomWordIndex = (int) (RANDOM.nextDouble() * 19);
            for (int j = 0; j < 20; j++) {
                int readomWordNum = (int) (RANDOM.nextDouble() * 10);
                // nextDouble()*26 lies in [0, 26), so adding 97, the code of 'a', and casting
                // gives a letter from a to z.
                char readomLetter = (char) (RANDOM.nextDouble() * 26 + 97);
                if (readomWordNum % 2 == 0) {
                    readomHard[j] = readomWordNum + "";
                } else {
                    readomHard[j] = String.valueOf(readomLetter);
                }
            }

            msg += readomHard[readomWordIndex];
        }
        return msg;
    }

    /**
     * Receives every HttpProxy reply from this class and branches on the action number: 7 for the
     * registration check, 3 for third-party login, and anything else, which here is only 0, for
     * account login. Each reply is JSON whose errCode is 0 on success and whose data field is
     * AES-encoded.
     */
    @Override
    public void success(String s, int action) {
        // Hidden first, so the progress bar closes whichever branch follows, including ones that
        // throw.
        utils.hide();
        if (action == 7) {
            //检测用户是否已注册
            try {
                JSONObject j = new JSONObject(s);
                // On success, data decodes to JSON whose appId and regionCode, when present,
                // overwrite the global Config values; missing fields keep their old values. The
                // phone counts as registered when at least one of the two is present, so errCode 0
                // with neither field reports false.
                if (j.getInt("errCode") == 0) {
                    Log.v(TAG, "解密前==》" + j.getString("data"));
                    String str = AES.decode(j.getString("data"));
                    Log.v(TAG, "lmn解密后==》" + AES.decode(j.getString("data")));
                    JSONObject cc = new JSONObject(str);
                    //返回的信息中没有的字段就不更改，继续使用之前的
                    boolean isRegister = false;
                    if (cc.has("appId")) {
                        Config.APPID = cc.getString("appId");
                        isRegister = true;
                    }
                    if(cc.has("regionCode")){
                        Config.REGION_CODE = cc.getString("regionCode");
                        isRegister = true;
                    }

                    mPresenter.checkUserFromSwitchCityResult(isRegister);

                } else {
                    mPresenter.checkUserFromSwitchCityResult(false);
                }
            } catch (JSONException e) {
                // A malformed reply is reported like an unregistered phone, so the presenter still
                // gets an answer.
                mPresenter.checkUserFromSwitchCityResult(false);
                e.printStackTrace();
            }
        } else if (action == 3) {

            // Third-party login reply. On errCode 0 the user is decoded from the AES data, stored
            // over the first local user row and made current. The activity then finishes, opening
            // MainActivity first when ISGOMAIN is set. Any other errCode shows a login-failed
            // toast.
            Log.v(TAG, "原始数据==》" + s);
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("errCode") == 0) {
                    Log.v(TAG, "3 解密前==》" + j.getString("data"));
                    Log.v(TAG, "3 解密后==》" + AES.decode(j.getString("data")));
                    ObjectCodeWrapperInterface mocwi = new ObjectAESCodeWrapper();
                    UserInfo mUserInfo = (UserInfo) mocwi
                            .DecodJsonStringToObject(j.getString("data"), UserInfo.class);
                    // The token arrives beside the user object rather than inside it, so it is
                    // copied onto the user before anything is stored.
                    mUserInfo.user.setUserToken(mUserInfo.userToken);
                    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mActivity, "User", null);
                    // 通过DaoMaster的内部类DevOpenHelper和getWritableDatabase()方法获取一个可以操作的数据库
                    SQLiteDatabase db = helper.getWritableDatabase();
// 注意：该数据库连接属于DaoMaster，所以多个Session 指的是相同的数据库连接。
                    DaoMaster daoMaster = new DaoMaster(db);
// 有了daoMaster对象，就可以得到一个session对象
                    DaoSession daoSession = daoMaster.newSession();
                    // 如果要访问实体类，首先需要得到实体类的DAO对象，如下所示：
                    UserDao userDao = daoSession.getUserDao();
                    QueryBuilder<User> queryBuilder = userDao.queryBuilder();
                    List<User> list = queryBuilder.list();
                    // The local table is treated as holding one user. The new user is inserted
                    // only into an empty table; otherwise the first row is loaded and every field
                    // is overwritten, so a different account replaces the previous one in place.
                    if (list.size() == 0) {
                        userDao.insertOrReplace(mUserInfo.user);
                        Log.v(TAG, "3 =======" + mUserInfo.user);
                    }
                    QueryBuilder<User> queryBuilder1 = userDao.queryBuilder();
                    List<User> list1 = queryBuilder1.list();
                    User user = null;
                    // list1 cannot be empty here, because an empty table was filled just above.
                    user = userDao.loadByRowId(list1.get(0).getId());
                    Log.v(TAG, "=======" + user.getUserSex());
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
                    // The row is written back with the copied fields, and this same User object
                    // then becomes the current user.
                    userDao.update(user);

                    // 设置当前用户
                    UserInfoManager.setUser(user);
                    // 登陆成功跳转到首页
                    if (ISGOMAIN) {
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    } else {
                        mActivity.finish();
                    }
                    Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // Account login reply (action 0). On errCode 0 the user is stored and made current as
            // in the third-party branch; then the app-id-to-phone preference is saved and the
            // user's reminder settings are fetched. errCode 40080 opens a dialog leading to
            // GetPassWordActivity, and any other code shows a wrong-username-or-password toast.
            Log.v(TAG, "原始数据==》" + s);
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("errCode") == 0) {
                    Log.v(TAG, "解密前==》" + j.getString("data"));
                    // the decrypted user carries its token and password, so it is not logged
                    Log.v(TAG, "lmn解密后==》用户信息");
                    ObjectCodeWrapperInterface mocwi = new ObjectAESCodeWrapper();
                    UserInfo mUserInfo = (UserInfo) mocwi
                            .DecodJsonStringToObject(j.getString("data"), UserInfo.class);
                    mUserInfo.user.setUserToken(mUserInfo.userToken);
                    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mContext, "User", null);
                    // 通过DaoMaster的内部类DevOpenHelper和getWritableDatabase()方法获取一个可以操作的数据库
                    SQLiteDatabase db = helper.getWritableDatabase();
// 注意：该数据库连接属于DaoMaster，所以多个Session 指的是相同的数据库连接。
                    DaoMaster daoMaster = new DaoMaster(db);
// 有了daoMaster对象，就可以得到一个session对象
                    DaoSession daoSession = daoMaster.newSession();
                    // 如果要访问实体类，首先需要得到实体类的DAO对象，如下所示：
                    UserDao userDao = daoSession.getUserDao();
                    QueryBuilder<User> queryBuilder = userDao.queryBuilder();
                    List<User> list = queryBuilder.list();
                    // Same one-row rule as the third-party branch and saveInSQL: insert only into
                    // an empty table, then overwrite the first row.
                    if (list.size() == 0) {
                        userDao.insertOrReplace(mUserInfo.user);
                        Log.v(TAG, "1=======" + mUserInfo.user);
                    }
                    QueryBuilder<User> queryBuilder1 = userDao.queryBuilder();
                    List<User> list1 = queryBuilder1.list();
                    User user = null;
                    user = userDao.loadByRowId(list1.get(0).getId());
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
                    user.setUserToken(mUserInfo.user.getUserToken());
                    userDao.update(user);

                    // 设置当前用户
                    UserInfoManager.setUser(user);
                    // 登陆成功跳转到首页
                    if (ISGOMAIN) {
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        mActivity.startActivity(intent);
                        // The slide-in animation is applied only on this path; the third-party
                        // branch switches screens without it.
                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        mActivity.finish();
                    } else {
                        mActivity.finish();
                    }

                    // The phone is the one kept in the application's preferences, where the
                    // Retrofit login stores it, not the account sent in this request.
                    String phone = CityBaoApplication.getApplication().getSharedPreferencesUserData();
                    // Files the phone under the current Config.APPID, which an action 7 reply can
                    // overwrite.
                    SwitchCityModel.getInstance(mContext.getApplicationContext()).writeToPreferenceByAppId(Config.APPID, phone);
                    // The reminder request is made only when there is a current user. Its body is
                    // the AES-encoded user token, and it posts to an anonymous callback, so the
                    // reply bypasses this class's success and does not touch the progress bar.
                    if (UserInfoManager.getUser(mContext) != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("userToken", UserInfoManager.getUser(mContext).getUserToken());
                            String str = AES.encode(json.toString());
                            Log.v(TAG, "加密后==>" + str);
                            HttpProxy mHttpProxy = new HttpProxy();
                            mHttpProxy.makePost(new NetWorkInterface() {
                                @Override
                                public void success(String s, int action) {
                                    try {
                                        JSONObject j = new JSONObject(s);
                                        Log.v(TAG, "解密前=1111=》" + j.getString("data"));
                                        // A data value of exactly "{}" means no saved reminder
                                        // settings, so all four flags are stored as 1 and the push
                                        // service's do-not-disturb setting is left as it was.
                                        if (j.getString("data").equals("{}")) {
                                            SharedPreferences mySharedPreferences = mContext.getSharedPreferences("RemindConfig", mContext.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                                            editor.putInt("messRemind", 1);//消息提醒
                                            editor.putInt("voiceRemind", 1);//声音提醒
                                            editor.putInt("shakeRemind", 1);//震动提醒
                                            editor.putInt("messDetail", 1);//消息接收
                                            editor.commit();
                                        } else {
                                            Log.v(TAG, "解密后==》" + AES.decode(j.getString("data")));
                                            JSONObject remind = new JSONObject(AES.decode(j.getString("data")));
                                            SharedPreferences mySharedPreferences = mContext.getSharedPreferences("RemindConfig", mContext.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                                            // The four numbers passed are the start hour and
                                            // minute, then the end hour and minute. With
                                            // messRemind at 1, do-not-disturb runs from 0:00 to
                                            // 0:00, an empty window. Otherwise it runs from 0:00
                                            // to 23:59, nearly the whole day. Both callbacks
                                            // ignore the outcome.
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
                                            // The three reminder flags are copied from the server,
                                            // but messDetail is stored as 1 whatever the server
                                            // sent. A missing key throws before commit, so none of
                                            // the four values is written.
                                            editor.putInt("messRemind", remind.getInt("messRemind"));//消息提醒
                                            editor.putInt("voiceRemind", remind.getInt("voiceRemind"));//声音提醒
                                            editor.putInt("shakeRemind", remind.getInt("shakeRemind"));//震动提醒
                                            editor.putInt("messDetail", 1);//消息接收
                                            editor.commit();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Log.v(TAG, "aaaaaaaaaaaaa==>" + s);
                                }

                                @Override
                                public void failed(String s, int action) {
                                    // A failed reminder fetch is only logged; the stored reminder
                                    // settings stay as they were.
                                    Log.v(TAG, "bbbbbbbbbb==>" + s);

                                }
                            }, str, "http://api.login-backend.example:8060/core/userRemind/getUserRemind", 0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (j.getInt("errCode") == 40080) {
                    // errCode 40080 shows a custom two-button dialog: cancel closes it, and OK
                    // starts GetPassWordActivity.
                    LayoutInflater inflaterDl = LayoutInflater.from(mContext);
                    RelativeLayout layout = (RelativeLayout) inflaterDl.inflate(R.layout.dilog_for_login, null);
                    final Dialog dialog = new AlertDialog.Builder(mContext).create();
                    dialog.show();
                    // The layout is set after show because an AlertDialog installs its own content
                    // when it is first shown, which would replace a layout set earlier.
                    dialog.getWindow().setContentView(layout);

                    Button btnCancel = (Button) layout.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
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
     * Handles HttpProxy failures for every action: it hides the progress bar, answers the
     * registration check with false for action 7, and in every case shows the failure text as a
     * toast.
     */
    @Override
    public void failed(String s, int action) {
        utils.hide();
        if (action == 7) {
            mPresenter.checkUserFromSwitchCityResult(false);
        }
        Log.v(TAG, "lmn==》" + s);
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }

    /*
    向本地数据库存储用户信息
     */
    private void saveInSQL(UserInfo mUserInfo) {

        // Stores the user from the Retrofit login by the same rule as success: insert into an
        // empty "User" table, otherwise overwrite the first row field by field, then make it the
        // current user in UserInfoManager. Unlike success, the token is taken straight from
        // mUserInfo.userToken instead of being copied onto the user first.
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(mContext, "User", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        UserDao userDao = daoSession.getUserDao();
        QueryBuilder<User> queryBuilder = userDao.queryBuilder();
        List<User> list = queryBuilder.list();
        if (list.size() == 0) {
            userDao.insertOrReplace(mUserInfo.user);
            Log.v(TAG, "1=======" + mUserInfo.user);
        }
        QueryBuilder<User> queryBuilder1 = userDao.queryBuilder();
        List<User> list1 = queryBuilder1.list();
        User user = null;
        user = userDao.loadByRowId(list1.get(0).getId());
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
        user.setUserToken(mUserInfo.userToken);
        userDao.update(user);

        // 设置当前用户
        UserInfoManager.setUser(user);
    }

    /**
     * Tells the server which region the user is bound to. It sends the current user's token, the
     * city's pkid and Config.PKID as plain JSON through Retrofit. UserInfoManager must already
     * hold a user, and the only call comes right after saveInSQL. If building the body fails, an
     * empty string is sent.
     */
    private void sendUserSingleCityInfo(SelectCityBean bean) {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        SelectCityNet netModel = retrofit.create(SelectCityNet.class);
        String s = "";
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userToken", UserInfoManager.getUser(mActivity).getUserToken());
            jsonObject.put("regionId",bean.getPkid());
            jsonObject.put("appId",Config.PKID);
            s = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        netModel.sendSelectCity(s).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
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
                        // The reply is only logged and parsed; the code is read but nothing
                        // depends on it, and errors are only printed.
                        LogUtils.getLogger().v(s);
                        try{
                            JSONObject j = new JSONObject(s);
                            j.getInt("code");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });

    }




    /**
     * Looks up the head image for a phone through Retrofit and reports to the presenter. It calls
     * getHeadImgSuccess with the image string when code is 1 and headImg is not empty, and
     * getHeadImgFailed for any other code or an empty image. A reply missing data or headImg, or a
     * network error, is only printed and the presenter hears nothing. No progress bar is shown for
     * this call.
     */
    public void getHeadImgByPhone(final String phone){
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        VerificationCodeModel codeModel = retrofit.create(VerificationCodeModel.class);
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userPhone",phone);
            String s = jsonObject.toString();
            codeModel.getHeadImgByPhone(s).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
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
                            Logger.json(s);
                            try{
                                JSONObject j = new JSONObject(s);
                                if(j.has("code")&&j.getInt("code")==1){
                                    JSONObject resObj = j.getJSONObject("data");
                                    String img = resObj.getString("headImg");
                                    if(!StringUtil.isEmpty(img)){
                                        mPresenter.getHeadImgSuccess(img);
                                    }else {
                                        mPresenter.getHeadImgFailed();
                                    }
                                }else {
                                    mPresenter.getHeadImgFailed();
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    });

        }catch (JSONException e){
            e.printStackTrace();
        }

    }

}
