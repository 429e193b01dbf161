/*
 * Asks the login server whether the stored user token is still valid. When the reply's code is
 * 10050, it shows a non-cancelable dialog whose button wipes the local session and opens a login
 * screen. getInstance builds a fresh object each time, with its own Retrofit model and dialog.
 * checkTokenState sends the request on a new thread and handles the reply on the main thread.
 * clearUserInfo asks QQ to log out for third-party users, deletes the stored user and two groups
 * of cached JSON, resets the analytics account, unbinds push, and clears WebView cookies.
 */
package com.miletra.citybaobase.beautydali.tokeninvalid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.citybaobase.beautydali.thirdshare.QQShareActivity;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;
import com.miletra.greendao.UserDao;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.standard.login_new.net.VerificationCodeModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CheckTokenState {
    private Context mContext;

    /**
     * Replaced on every getInstance call, so no instance is ever reused.
     */
    private static CheckTokenState checkTokenState = null;

    private VerificationCodeModel netModel;


    private Dialog dialog;

    private CheckTokenState(Context context){
        mContext = context;
        initNetModel();
    }

    /**
     * Each call builds a new Retrofit client and a new dialog on the given context, and that
     * dialog must be able to show on it.
     */
    public static CheckTokenState getInstance(Context context){
        checkTokenState = null;
        checkTokenState = new CheckTokenState(context);
        return checkTokenState;
    }

    private void initNetModel(){
        // The scalars converter keeps the reply as a raw String for onNext to parse. The RxJava
        // adapter makes the call return an Observable.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        netModel = retrofit.create(VerificationCodeModel.class);
        // Building the dialog inside the constructor ensures it exists before any reply can call
        // showDialog.
        initDialog();
    }


    public void checkTokenState(){
        try {
            JSONObject object = new JSONObject();
            // A user with token "abc" produces {"userToken":"abc"}. With no user or no token the
            // request carries an empty string instead.
            if (UserInfoManager.getUser(mContext) != null && UserInfoManager.getUser(mContext).getUserToken() != null) {
                object.put("userToken", UserInfoManager.getUser(mContext).getUserToken());
            } else {
                object.put("userToken", "");
            }
          String s = object.toString();
         // The request runs on a new thread and results are delivered on the main thread, so
         // showDialog touches the UI from the main thread.
         netModel.getUserByUserToken(s).subscribeOn(Schedulers.newThread())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<String>() {
                  @Override
                  public void onCompleted() {
                      
                  }

                  @Override
                  public void onError(Throwable e) {
                      // A network failure is only printed, and no dialog is shown.
                      e.printStackTrace();
                  }

                  @Override
                  public void onNext(String s) {
                      Logger.v("checkTokenState: "+s);
                      try {
                          JSONObject j = new JSONObject(s);
                          // Code 1 does nothing. Only the 10050 branch acts. A missing code, any
                          // other code, or a non-JSON reply is ignored.
                          if (j.has("code") && j.getInt("code") == 1) {
    
                          } else if (j.has("code") && j.getInt("code") == 10050) {
                              showDialog();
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


    private void showDialog(){
        // Repeated 10050 replies do not show the dialog again while it is already up.
        if(!dialog.isShowing()){
            dialog.show();
        }
    }


    public void initDialog(){
        dialog = new Dialog(mContext, R.style.window_dialog);
        dialog.setContentView(R.layout.token_invalid);
        // The back key cannot close the dialog, so the relogin button is its only way out.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // Without a window the text and click listener are never set.
        if(window!=null){
            TextView dialogTv = (TextView) window.findViewById(R.id.invalid_message);
            Button button = (Button) window.findViewById(R.id.invalid_relogin);
            dialogTv.setText("用户信息已过期,请重新登录");


            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored user is cleared before the login screen starts, so that screen
                    // begins with no saved session. A click count of 4 opens CodeLoginActivity,
                    // and 5 or more opens LoginActivity. NEW_TASK with CLEAR_TASK removes the
                    // existing task's activities.
                    clearUserInfo();
                    if(CityBaoApplication.getApplication().getSharedPreferencesUserClickCount()<5) {
                        mContext.startActivity(new Intent(mContext, CodeLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }else{
                        mContext.startActivity(new Intent(mContext,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    dialog.dismiss();
                }
            });
        }

    }

    private void clearUserInfo() {
        // The QQ logout screen (type 4) is started only for users with a non-empty third union id.
        if (UserInfoManager.getUser(mContext) != null
                && !StringUtil.isEmpty(UserInfoManager.getUser(mContext).getThirdUnionId())) {
            Intent intent = new Intent(mContext, QQShareActivity.class);
            intent.putExtra("qq_type", 4);
            mContext.startActivity(intent);
        }
        // Opens the "User" database, deletes every user row, and then clears the in-memory user.
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(mContext, "User", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        UserDao userDao = daoSession.getUserDao();
        userDao.deleteAll();
        UserInfoManager.setUser(null);
        // Deletes the JsonStringBean rows whose ModleName is "MyRecive", then reopens that
        // database and deletes the "MySponsored" rows.
        DaoMaster.OpenHelper helper1 = new DaoMaster.DevOpenHelper(mContext, "JsonStringBean", null);
        db = helper1.getWritableDatabase();
        DaoMaster daoMaster1 = new DaoMaster(db);
        JsonStringBeanDao jsonStringBeanDao = daoMaster1.newSession().getJsonStringBeanDao();
        List<JsonStringBean> mlist1 = jsonStringBeanDao.queryBuilder()
                .where(JsonStringBeanDao.Properties.ModleName.eq("MyRecive")).build().list();
        for (JsonStringBean bean : mlist1) {
            jsonStringBeanDao.delete(bean);
        }
        DaoMaster.OpenHelper helper2 = new DaoMaster.DevOpenHelper(mContext, "JsonStringBean", null);
        db = helper2.getWritableDatabase();
        DaoMaster daoMaster2 = new DaoMaster(db);
        jsonStringBeanDao = daoMaster2.newSession().getJsonStringBeanDao();
        List<JsonStringBean> mlist2 = jsonStringBeanDao.queryBuilder()
                .where(JsonStringBeanDao.Properties.ModleName.eq("MySponsored")).build().list();
        for (JsonStringBean bean : mlist2) {
            jsonStringBeanDao.delete(bean);
        }
        MANService manService = MANServiceProvider.getService();
        // Empty strings clear the account linked to analytics events.
        manService.getMANAnalytics().updateUserAccount("", "");

        CloudPushService pushService= PushServiceFactory.getCloudPushService();
        pushService.unbindAccount();

        //清除webview中存储的cookie
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();



        UserDao.Properties.Pkid.toString();
        // Only this callback form removes the saved "pkidName" preference, and only when the
        // unbind succeeds. A failure leaves it in place.
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback(){
            @Override
            public void onSuccess(String s) {
                SharedPreferences pkidSp = mContext.getSharedPreferences("pkid", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pkidSp.edit();
                edit.remove("pkidName");
                // commit writes synchronously and returns only after the preference is removed.
                edit.commit();
            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
    }
}
