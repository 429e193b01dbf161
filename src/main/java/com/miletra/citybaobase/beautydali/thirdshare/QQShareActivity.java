/*
 * Runs one QQ SDK action chosen by the "qq_type" extra: share to QQ friends, share to Qzone, log
 * in, or log out. onCreate creates the Tencent instance, the shared listener and the progress
 * dialog, then dispatches on the type. The SDK sends its result back through onActivityResult,
 * which passes it to ShareQQListener. A finished share closes the activity. A finished login
 * stores the token and openid, fetches the user's profile, parses it into a ThirdUserInfo, posts
 * it on the EventBus, and only then finishes.
 */
package com.miletra.citybaobase.beautydali.thirdshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.miletra.citybaobase.base.view.CommonProgressDialog;
import com.miletra.citybaobase.beautydali.bean.ThirdUserInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQshare分享窗口
 *
 */
public class QQShareActivity extends Activity {


    /**
     * Passed to Tencent.createInstance so the QQ SDK knows which app is calling.
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public Tencent mTencent;
    public ShareQQListener mListener;
    /**
     * Set once in onCreate from the intent. ShareQQListener.onComplete reads it again, so only
     * type 3 goes on to save the token and fetch the user info.
     */
    public int QQ_TYPE;  //1为分享qq 2为分享qq空间 3为授权登录 4为登出
    private CommonProgressDialog mDialog;
    /**
     * Filled from the login response's openid and copied into ThirdUserInfo by parseJson. It stays
     * null if the login response lacked any of the three token fields.
     */
    private String userId;


    /**
     * Must run before initQQShareWay, because every action below uses mTencent and mListener.
     */
    private void initQQApi() {
        mTencent = Tencent.createInstance(QQ_APP_ID,getApplicationContext());
        mListener = new ShareQQListener();
        initDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra present the type defaults to 1, the QQ-friends share.
        QQ_TYPE = getIntent().getIntExtra("qq_type",1);
        initQQApi();
        initQQShareWay(QQ_TYPE);
    }

    /**
     * A value outside 1–4 matches no case, so no SDK call is made and the activity just stays
     * open.
     */
    private void initQQShareWay(int QQ_TYPE) {
        switch (QQ_TYPE){
            case 1:{
                //qq分享
                shareToQQFriends();
                break;
            }
            case 2:{
                //空间分享
                shareToQzone();
                break;
            }
            case 3:{
                //授权登录
                loginQQ();
                break;
            }
            case 4:{
                //登出
                logoutQQ();
                break;
            }
        }
    }


    /**
     * Returns false only when getPackageInfo throws, for example the NameNotFoundException raised
     * when the package is not installed.
     */
    private boolean isWebchatAvaliable() {
        boolean flag = true;
        try {
            getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    private boolean isQQAvaliable() {
        boolean flag = true;
        try {
            getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * qq好友分享
     */
    public void shareToQQFriends(){
        Bundle params = new Bundle();
        params.putInt("req_type",1);
        params.putString("title","要分享的标题");
        params.putString("summary","要分享的摘要");
        params.putString("targetUrl","http://www.qq.com/news/1.html");
        params.putString("imageUrl","http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
        mTencent.shareToQQ(this,params,mListener);
    }

    /**
     * qq空间分享
     */
    public void shareToQzone(){
        Bundle params = new Bundle();
        params.putInt("req_type",1);
        params.putString("title","要分享的标题");
        params.putString("summary","要分享的摘要");
        params.putString("targetUrl","http://www.qq.com/news/1.html");
        params.putString("imageUrl","http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
        // This flag is the only difference from the bundle in shareToQQFriends. Both methods go
        // through mTencent.shareToQQ.
        params.putInt("cflag", 1);
        mTencent.shareToQQ(this,params,mListener);
    }


    /**
     * qq登录
     */
    public void loginQQ(){
        String SCOPE = "all";
        // When a session is already valid no login is started, so no result reaches mListener.
        if(!mTencent.isSessionValid()){
            mTencent.login(this,SCOPE,mListener);
        }
    }

    /**
     * 初始化openid和token
     * @param values
     */
    private void initOpenidAndToken(JSONObject values) {
        // getString throws JSONException if any key is missing, and then nothing is stored. Even
        // when all keys are present, the values are saved only if all three are non-empty.
        try {
            String token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                userId = openId;
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * qq登出
     */
    public void logoutQQ(){
        // The logout and the finish both happen only with a valid session.
        if(mTencent.isSessionValid()){
            mTencent.logout(this);
            finish();
        }
    }

    /**
     * qq方式登录 获取用户信息
     */
    public void getUserInfo(){
        // With no valid session no request is sent, nothing is posted and no callback runs.
        if(mTencent!=null&&mTencent.isSessionValid()){
            UserInfo userInfo = new UserInfo(QQShareActivity.this,mTencent.getQQToken());
            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Log.v("yjq",o.toString());
                    ThirdUserInfo userInfo = parseJson((JSONObject) o);
                    // Subscribers for ThirdUserInfo receive the parsed profile. That profile may
                    // be partly filled if parsing failed part-way.
                    EventBus.getDefault().post( userInfo);
                    hideDialog();
                    finish();
                }

                @Override
                public void onError(UiError uiError) {
                    hideDialog();
                    finish();
                }

                @Override
                public void onCancel() {
                    hideDialog();
                    finish();
                }
            });
        }
    }


    /**
     * qq分享监听类
     */
    class ShareQQListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            Log.v("yjq","omComplete");
            // A share (type 1 or 2) is done here and closes; only a login goes on to the user info.
            if (QQ_TYPE != 3) {
                hideDialog();
                finish();
                return;
            }
            // For a login the SDK result is the JSON holding access_token, expires_in and openid,
            // so this cast depends on QQ_TYPE being 3.
            initOpenidAndToken((JSONObject)o);
            getUserInfo();
            // The activity is not finished here. getUserInfo's callbacks call finish once the
            // profile request ends.
            hideDialog();
        }

        @Override
        public void onError(UiError uiError) {
            Log.v("yjq",uiError.errorMessage);
            Toast.makeText(QQShareActivity.this,"失败",Toast.LENGTH_SHORT).show();
            hideDialog();
            finish();
        }

        @Override
        public void onCancel() {
            hideDialog();
            finish();
        }
    }

    /**
     * 将QQ回调结果交给监听器处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recreated if null so that Tencent.onActivityResultData always has a listener to deliver
        // the result to.
        if(mListener == null){
            mListener = new ShareQQListener();
        }
        // QQ SDK 的回调请求码
        if (requestCode == 11101 || requestCode == 10102) {
            // Any other request code is ignored, so the SDK result never reaches the listener.
            Tencent.onActivityResultData(requestCode,resultCode,data,mListener);
        }
    }

    public void showDialog(){
        mDialog.show();
    }

    public void hideDialog(){
        if(mDialog!=null)
            mDialog.dismiss();
    }

    public void initDialog(){
        mDialog = new CommonProgressDialog(this);
        mDialog.setMessage("正在加载中...");
        // Touching outside dismisses only the dialog. The activity finishes only through a
        // listener callback.
        mDialog.setCanceledOnTouchOutside(true);

    }


    /**
     * 解析QQ返回的用户信息
     *
     * @param response
     * @return
     */
    public ThirdUserInfo parseJson(JSONObject response) {
        // Each field is set only when its key is present, so missing keys leave that field at its
        // default. A JSONException part-way is only printed, and the object is still returned with
        // the fields set so far.
        ThirdUserInfo userInfo = new ThirdUserInfo();
        try {
            if (response.has("nickname")) {
                userInfo.setNickname(response.getString("nickname"));
            }
            if (response.has("gender")) {

                userInfo.setGender(response.getString("gender"));

            }
            if (response.has("province")) {
                userInfo.setProvince(response.getString("province"));
            }
            if (response.has("city")) {
                userInfo.setCity(response.getString("city"));
            }

            if (response.has("figureurl_qq_1")) {
                userInfo.setHead_img(response.getString("figureurl_qq_1"));
            }
            if (response.has("figureurl_qq_2")) {
                userInfo.setHead_img2(response.getString("figureurl_qq_2"));
            }
            if (response.has("figureurl")) {
                userInfo.setQzone_img(response.getString("figureurl"));
            }

            // These two values are always set, even when the response held none of the profile
            // keys.
            userInfo.setThird_platform("qq");
            userInfo.setUser_id(userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }


}
