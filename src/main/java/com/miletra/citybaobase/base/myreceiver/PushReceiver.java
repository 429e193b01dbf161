/*
 * Handles Alibaba Cloud push callbacks. An arriving notification posts a RemindMessage on
 * EventBus. Opening a notification clears every notification from the app, posts the same event
 * and starts NoticeMainListActivity. A custom message carries a device ID; when it differs from
 * this phone's, the user is treated as logged in elsewhere. A relogin dialog that cannot be
 * cancelled then opens on the top tracked activity, and deleteUserInfo wipes the stored user, some
 * cached lists, the analytics account, the push account binding, WebView cookies and the stored
 * "pkid" entry.
 */
package com.miletra.citybaobase.base.myreceiver;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.ActivityCollector;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.myreceiver.bean.RemindMessage;
import com.miletra.citybaobase.notice.ui.NoticeMainListActivity;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;
import com.miletra.greendao.UserDao;
import com.miletra.standard.login.LoginActivity;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PushReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";
    /**
     * Both fields are overwritten on each onMessage call: deviceId holds the message content and
     * DEVICE_ID holds this phone's ID.
     */
    private String deviceId;
    private String DEVICE_ID;
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.d(REC_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            Log.d(REC_TAG, "@收到通知 && 自定义消息为空");
        }
        Log.d(REC_TAG, "收到一条推送通知 ： " + title);
        Log.d(REC_TAG, "收到一条推送通知 ： " + context);
        Log.d(REC_TAG, "收到一条推送通知 ： " + summary);

        // The RemindMessage carries an empty text; EventBus subscribers only learn that a
        // notification arrived.
        EventBus.getDefault().post(new RemindMessage(String.valueOf("")));
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.d(REC_TAG,"onNotificationOpened \uFF1A  : " +
                title
                + " : "
                + summary
                + " : "
                + extraMap);

        Log.d(REC_TAG, "收到一条推送通知 ： " + extraMap);
        Log.d(REC_TAG, "收到一条推送通知 ： " + title);
        Log.d(REC_TAG, "收到一条推送通知 ： " + context);
        Log.d(REC_TAG, "收到一条dddddd推送通知 ： " + summary);
        // ＊＊＊＊＊＊＊＊[进入我们前先清楚通知]
        Context mcontext = context;

        NotificationManager mNotificationManager = (NotificationManager) mcontext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has shown, not just the one that was
        // opened.
        mNotificationManager.cancelAll();
        SharedPreferences NotificationMessageNumber = context.getSharedPreferences("RemindNumber", Context.MODE_PRIVATE);

        EventBus.getDefault().post(new RemindMessage(""));

        // 打开新Activity
        Intent intent = new Intent();
        intent.setClass(context, NoticeMainListActivity.class);
        // The context here belongs to the receiver, not to an activity, so the activity must be
        // started in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 通知删除回调。
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.d(REC_TAG, "onNotificationRemoved ： " + messageId);
    }

    /**
     * 消息到达回调。
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        super.onMessage(context, cPushMessage);

        Log.d(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getContent());
        // The whole message content is treated as a device ID.
        deviceId = cPushMessage.getContent();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId needs the READ_PHONE_STATE permission and throws a SecurityException without
        // it.
        DEVICE_ID = tm.getDeviceId();
        // On a mismatch, the relogin dialog is shown and the stored user data is cleared. A phone
        // without a device ID logs in with "" (HomeUniqueLoginModel), so null compares as "".
        if (!(DEVICE_ID == null ? "" : DEVICE_ID).equals(deviceId)) {
            // deleteUserInfo still runs when createDialog returns early because no activity is
            // tracked.
            createDialog(context);
            deleteUserInfo(context);
        }
    }

    /**
     * 创建对话框
     */
    public void createDialog(Context context) {
        // The dialog attaches to the most recently added activity in ActivityCollector; with none
        // registered there is nothing to show it on.
        if (ActivityCollector.activities.isEmpty()) {
            return;
        }
        // The last entry in ActivityCollector.activities is the activity added most recently.
        Activity activity = ActivityCollector.activities.get(ActivityCollector.activities.size() - 1);
        // Inflated with a null root, so the window is sized by the WRAP_CONTENT values set below.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.token_invalid, null);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        //点空白处,对话框不关闭
        // 获得dialog的window窗口
        Window dialogWindow = dialog.getWindow();
        // 设置window的位置, 默认在顶部
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // Back presses and taps outside do not close the dialog; only the relogin button can
        // dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        Button mReLogin = (Button) dialogWindow.findViewById(R.id.invalid_relogin);
        // If the layout lacks invalid_relogin, no click handler is attached.
        if (mReLogin != null) {
            mReLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(context, LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK leaves the login screen as the only
                    // activity in its task. finishAll then closes the activities that
                    // ActivityCollector tracks.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    ActivityCollector.finishAll();
                }
            });
        }
    }

    /**
     * 清除数据库的用户信息
     */
    public void deleteUserInfo(Context context) {
        // This is the same "User" database that UserInfoManager reads. Clearing both the table and
        // the cache means the next getUser call finds no user.
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "User", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        UserDao userDao = daoSession.getUserDao();
        userDao.deleteAll();
        UserInfoManager.setUser(null);

        DaoMaster.OpenHelper helper1 = new DaoMaster.DevOpenHelper(context, "JsonStringBean", null);
        db = helper1.getWritableDatabase();
        DaoMaster daoMaster1 = new DaoMaster(db);
        JsonStringBeanDao jsonStringBeanDao = daoMaster1.newSession().getJsonStringBeanDao();


        // Only cached rows whose ModleName is "MyRecive" are deleted, one at a time; rows from
        // other modules stay.
        List<JsonStringBean> mlist1 = jsonStringBeanDao.queryBuilder().where(JsonStringBeanDao.Properties.ModleName.eq("MyRecive")).build().list();
        for (JsonStringBean jsonStringBean : mlist1) {
            jsonStringBeanDao.delete(jsonStringBean);
        }
        DaoMaster.OpenHelper helper2 = new DaoMaster.DevOpenHelper(context, "JsonStringBean", null);
        db = helper2.getWritableDatabase();
        DaoMaster daoMaster2 = new DaoMaster(db);
        jsonStringBeanDao = daoMaster2.newSession().getJsonStringBeanDao();


        // Rows cached under "MySponsored" are removed in the same way.
        List<JsonStringBean> mlist2 = jsonStringBeanDao.queryBuilder().where(JsonStringBeanDao.Properties.ModleName.eq("MySponsored")).build().list();
        for (JsonStringBean jsonStringBean : mlist2) {
            jsonStringBeanDao.delete(jsonStringBean);
        }

        MANService manService = MANServiceProvider.getService();
        // Empty strings clear the account that analytics attach to later events.
        manService.getMANAnalytics().updateUserAccount("", "");

        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.unbindAccount();


        // createInstance must come before CookieSyncManager.getInstance, which throws
        // IllegalStateException without it.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        final String mPkid = UserDao.Properties.Pkid.toString();
        // On success the "pkidName" entry is removed from the "pkid" preferences; on failure it
        // stays and the reason is only logged.
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("MPS:MessageReceiver", "@用户解绑账户 ："+mPkid+" 成功");
                SharedPreferences accountStore = context.getSharedPreferences("pkid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = accountStore.edit();
                editor.remove("pkidName");
                // commit writes the change at once, on the thread that runs the callback.
                editor.commit();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.i("MPS:MessageReceiver", "@用户解绑账户 ："+mPkid+" 失败，原因 ："+errorMessage);
            }
        });
    }


}
