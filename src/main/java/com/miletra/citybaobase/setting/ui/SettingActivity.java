/*
 * Settings screen whose rows open other settings screens, a share dialog for recommending the app,
 * and a logout action. Rows that need an account are shown only when UserInfoManager returns a
 * user. The password row also needs a stored phone number of at least 11 characters. Logout clears
 * the stored user, cached personal JSON, the analytics account, web cookies and the push binding,
 * then closes the screen. Umeng page tracking is paired across onResume and onPause under TAG.
 */
package com.miletra.citybaobase.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.misarix.zaozhuang.R;
import com.sharesdk.demo.RecommendDialog;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.buriedpoint.MyBuriedPoint;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.citybaobase.beautydali.thirdshare.QQShareActivity;
import com.miletra.citybaobase.beautydali.thirdshare.SinaShareActivity;
import com.miletra.citybaobase.beautydali.thirdshare.WeChatManager;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;
import com.miletra.greendao.UserDao;

import java.util.HashMap;
import java.util.List;

/**
 * 个人设置页面
 *
 */
public class SettingActivity extends BaseActivity {
    /**
     * Used both as the log tag and as the page name passed to MobclickAgent.
     */
    private final static String TAG = "SettingActivity";
    RelativeLayout mSetMessageConfigRL;// 设置新消息通知
    TextView mSetMessageConfigTV;
    RelativeLayout mEditPassWordRL;// 修改密码
    RelativeLayout mFeedBackRL;// 反馈
    RelativeLayout bt_aboutRL;// 关于
    private TextView mTitle;
    private Context mContext;
    private ImageButton mBackBtn;
    private TextView mExitBtn;
    private TextView mEditeText;
    private TextView mMessageText;
    /**
     * Download link shared by the WeChatManager, SinaShareActivity and copy options alike.
     */
    private static String mURL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.misarix.citybaobase";
    /**
     * Title and body of the web-page card that WeChatManager builds for both of its share targets.
     */
    private static String mMainTitle = "我正在使用<城市宝>,推荐给你";
    private static String mContent = "足不出户，随时随地享受优质服务和生活便利";
    /**
     * Text for SinaShareActivity; mURL is appended to it when sending.
     */
    private static String WeiboContent = "足不出户，随时随地享受优质服务和生活便利。下载城市宝APP,享受指尖生活。戳我下载>>>";
    /**
     * Recreated on every share tap; the listeners set there dismiss that new instance.
     */
    RecommendDialog mRecommendDialog;
    RelativeLayout mSendToFriend;
    @Override
    protected void findView() {
        setContentView(R.layout.personal_settings);
        mContext = this;
        mTitle = (TextView) findViewById(com.yongchun.library.R.id.title);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mSetMessageConfigRL = (RelativeLayout) findViewById(R.id.mSetMessageConfigRL);
        mEditPassWordRL = (RelativeLayout) findViewById(R.id.mEditPassWordRL);
        mFeedBackRL = (RelativeLayout) findViewById(R.id.mFeedBackRL);
        bt_aboutRL = (RelativeLayout) findViewById(R.id.bt_aboutRL);
        mSendToFriend = (RelativeLayout) findViewById(R.id.mSendToFriend);
        mExitBtn = (TextView) findViewById(R.id.exit_btn);
        //判断是否登录，已登录显示退出按钮，否则隐藏
        if (UserInfoManager.getUser(this) != null) {
            mExitBtn.setVisibility(View.VISIBLE);
        } else {
            mExitBtn.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    protected void setDate() {
        mTitle.setText("设置");
        // Rows are only ever made visible here; nothing in this method hides them when no user
        // exists.
        if (UserInfoManager.getUser(this) != null) {
            mSetMessageConfigRL.setVisibility(View.VISIBLE);
            mEditPassWordRL.setVisibility(View.VISIBLE);
            mFeedBackRL.setVisibility(View.VISIBLE);
            mExitBtn.setVisibility(View.VISIBLE);
            // Hidden when the phone is null or shorter than 11 characters: a 6-character value
            // gives 6 < 11, and GONE also drops the row's space. The null test comes first, so
            // length() is never called on null.
            if (UserInfoManager.getUser(this).getUserPhone() == null || UserInfoManager.getUser(this).getUserPhone().length() < 11) {
                mEditPassWordRL.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void control() {

        // 设置新消息通知
        mSetMessageConfigRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyBuriedPoint.setBuriedPoint("新消息通知");
                Intent i = new Intent();
                i.setClass(SettingActivity.this, NewMessageNotificationActivity.class);
                startActivity(i);
            }

        });

        // 关于
        findViewById(R.id.bt_aboutRL).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyBuriedPoint.setBuriedPoint("关于");
                Intent intent2 = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // 反馈
        findViewById(R.id.mFeedBackRL).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyBuriedPoint.setBuriedPoint("反馈");
                Intent intent3 = new Intent(SettingActivity.this, FeedBackActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        //密码设置
        mEditPassWordRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyBuriedPoint.setBuriedPoint("密码设置");
                Intent i = new Intent(SettingActivity.this, EditPwdActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        });

        //分享
        mSendToFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRecommendDialog = new RecommendDialog(SettingActivity.this);
                mRecommendDialog.setCancelButtonOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mRecommendDialog.dismiss();
                    }
                });

                mRecommendDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // Items are maps, and their ItemText label picks the action, so these
                        // strings must match the labels the dialog supplies.
                        HashMap<String, Object> item = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
                        if (item.get("ItemText").equals("微信好友")) {
                            // Shares only when the package check passes; otherwise a toast asks
                            // the user to install the app first.
                            boolean isWeChatAvailable = isWebchatAvaliable();
                            if (isWeChatAvailable) {
                                WeChatManager manager = new WeChatManager(SettingActivity.this);
                                WeChatManager.ShareContentWebpage webpag = (WeChatManager.ShareContentWebpage) manager.getShareContentWebpag(mMainTitle,
                                        mContent, mURL, null);
                                // The second argument picks the target: 0 here, and 1 in the
                                // branch below, which sends the same card.
                                manager.shareByWebchat(webpag, 0);
                            } else {
                                Toast.makeText(SettingActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                            }
                        } else
                        if (item.get("ItemText").equals("微信朋友圈")) {
                            boolean isWeChatAvailable = isWebchatAvaliable();
                            if (isWeChatAvailable) {
                                WeChatManager manager = new WeChatManager(SettingActivity.this);
                                WeChatManager.ShareContentWebpage webpag = (WeChatManager.ShareContentWebpage) manager.getShareContentWebpag(mMainTitle,
                                        mContent, mURL, null);
                                manager.shareByWebchat(webpag, 1);
                            } else {
                                Toast.makeText(SettingActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                            }
                        } else if (item.get("ItemText").equals("新浪微博")) {
                            Intent intent = new Intent(SettingActivity.this, SinaShareActivity.class);
                            intent.putExtra("sina_type", 1);
                            // The link travels inside the text, so the url extra stays empty.
                            intent.putExtra("content", WeiboContent + mURL);
                            intent.putExtra("url", "");
                            startActivity(intent);
                        } else if (item.get("ItemText").equals("二维码")) {
                            // Opens the QR screen, which fetches and saves the code by itself.
                            Intent intent = new Intent(SettingActivity.this, ScanQRcodeActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
                        } else if (item.get("ItemText").equals("复制")) {
                            // Uses the older android.text ClipboardManager, whose setText replaces
                            // the clipboard contents with the link.
                            ClipboardManager cmb = (ClipboardManager) getApplicationContext()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(mURL);
                            Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after any item, including a label that matched no branch.
                        mRecommendDialog.dismiss();
                    }
                });
            }
        });



        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //关闭当前页面
                finish();
            }
        });

        mExitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 解绑推送时要记下的用户pkid（下面会删除用户）
                final String mPkid = UserInfoManager.getUser(mContext).getPkid();
                //注销第三方登录
                if (!StringUtil.isEmpty(UserInfoManager.getUser(mContext).getThirdUnionId())) {
                    Intent i = new Intent(mContext, QQShareActivity.class);
                    i.putExtra("qq_type", 4);
                    startActivity(i);
                }
                //退出操作要删除数据库中的用户表以及缓存表中的个人信息相关表
                DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(getApplication(), "User", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                //数据库操作类
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();
                //user表操作类
                UserDao userDao = daoSession.getUserDao();
                //删除所有user数据
                userDao.deleteAll();
                UserInfoManager.setUser(null);
                //缓存表中个人接受和已发表的Json数据
                DaoMaster.OpenHelper helper1 = new DaoMaster.DevOpenHelper(getApplication(), "JsonStringBean", null);
                db = helper1.getWritableDatabase();
                //数据库操作类
                DaoMaster daoMaster1 = new DaoMaster(db);
                JsonStringBeanDao jsonStringBeanDao = daoMaster1.newSession().getJsonStringBeanDao();
                // Rows are fetched first and deleted one at a time; an empty result deletes
                // nothing.
                List<JsonStringBean> mlist1 = jsonStringBeanDao.queryBuilder().
                        where(JsonStringBeanDao.Properties.ModleName.eq("MyRecive")).build().list();
                for (JsonStringBean bean : mlist1) {
                    jsonStringBeanDao.delete(bean);
                }
                // Opens the same JsonStringBean database by name again for the second module
                // filter.
                DaoMaster.OpenHelper helper2 = new DaoMaster.DevOpenHelper(getApplication(), "JsonStringBean", null);
                db = helper2.getWritableDatabase();
                DaoMaster daoMaster2 = new DaoMaster(db);
                jsonStringBeanDao = daoMaster2.newSession().getJsonStringBeanDao();
                List<JsonStringBean> mlist2 = jsonStringBeanDao.queryBuilder().
                        where(JsonStringBeanDao.Properties.ModleName.eq("MySponsored")).build().list();
                for (JsonStringBean bean : mlist2) {
                    jsonStringBeanDao.delete(bean);
                }
                //MaN清空用户信息
                MANService manService = MANServiceProvider.getService();
                // Empty name and id replace the logged-in account in MAN analytics.
                manService.getMANAnalytics().updateUserAccount("", "");
                //阿里推送注销操作
                CloudPushService pushService = PushServiceFactory.getCloudPushService();

                //清除所有的cookies
                CookieSyncManager.createInstance(SettingActivity.this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();

                /**
                 * 这里是阿里云推动服务删除pkid成功或失败的回调信息
                 */
                // Only on success is "pkidName" removed from the "pkid" preferences. On failure
                // the entry is kept and the reason is logged.
                pushService.unbindAccount(new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Logs the pkid captured before logout, since the user is gone by the time
                        // this runs.
                        Log.i(TAG, "@用户解绑账户 ：" + mPkid + " 成功");
                        SharedPreferences accountStore = getSharedPreferences("pkid", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = accountStore.edit();
                        editor.remove("pkidName");
                        editor.commit();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        Log.i(TAG, "@用户解绑账户 ：" + mPkid + " 失败，原因 ：" + errorMessage);
                    }
                });

                // Closes without waiting for the unbind result. The callback still runs later and
                // writes preferences through this activity's context.
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page before pausing the session, the reverse of onResume's start-then-resume
        // order.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * Any exception, such as NameNotFoundException when the package is not installed, means
     * unavailable. The returned package info is not used.
     */
    private boolean isWebchatAvaliable() {
        boolean isAvailable = true;
        try {
            getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            isAvailable = false;
        }
        return isAvailable;
    }

}
