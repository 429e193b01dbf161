package com.miletra.citybaobase;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口。保存自身的静态引用，初始化图片加载库，并提供登录相关的偏好数据：
 * 上次登录的手机号，以及用户选择密码登录的次数（少于 5 次时默认进入验证码登录）。
 */
public class CityBaoApplication extends Application {

    // 与 SwitchCityModel.checkUserAccountFromPreference 读取的是同一个文件和键
    private static final String USER_FILE_NAME = "useraccount";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CLICK_COUNT = "clickCount";

    private static CityBaoApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // UIL 使用前必须初始化，这里用默认配置
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static CityBaoApplication getApplication() {
        return mApplication;
    }

    public static Context getContext() {
        return mApplication.getApplicationContext();
    }

    /**
     * 用户选择密码登录的次数，没有记录时为 0
     */
    public int getSharedPreferencesUserClickCount() {
        return getUserPreferences().getInt(KEY_CLICK_COUNT, 0);
    }

    /**
     * true：次数加一；false：清零（换了一个手机号登录时）
     */
    public void setSharedPreferencesUserClickCount(boolean isClick) {
        int count = isClick ? getSharedPreferencesUserClickCount() + 1 : 0;
        getUserPreferences().edit().putInt(KEY_CLICK_COUNT, count).commit();
    }

    /**
     * 上次登录的手机号，没有时为 ""
     */
    public String getSharedPreferencesUserData() {
        return getUserPreferences().getString(KEY_ACCOUNT, "");
    }

    public void setSharedPreferencesUserData(String account) {
        getUserPreferences().edit().putString(KEY_ACCOUNT, account).commit();
    }

    private SharedPreferences getUserPreferences() {
        return getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE);
    }
}
