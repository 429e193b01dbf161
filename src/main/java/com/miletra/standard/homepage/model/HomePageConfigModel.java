/*
 * Keeps a process-wide cache of home page configuration entries and builds view beans from it. A
 * single instance, created on the first getInstance call, owns a Retrofit client for HomeNetModel
 * and the list mData. getConfig fills that list asynchronously: it posts the app id and region id
 * as plain JSON and parses the data array with Gson on the main thread. The getters filter mData
 * by its type field. While mData is empty they start getConfig and return null, so callers must
 * handle null until the reply lands. Per-type update times are kept in shared preferences and
 * compared with the server's to decide on a refetch, and getRefreshConfig forces a reload when a
 * stored flag is set.
 */
package com.miletra.standard.homepage.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.miletra.standard.homepage.bean.ConfigBean;
import com.miletra.standard.homepage.bean.MainAdvertBean;
import com.miletra.standard.homepage.bean.MainItemBean;
import com.miletra.standard.homepage.contract.HomePageContract;
import com.miletra.standard.homepage.net.HomeNetModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomePageConfigModel {

    /**
     * Retrofit proxy built once in the constructor; every request in this class goes through it.
     */
    private HomeNetModel netModel;
    /**
     * Parsed config entries shared by all getters. Empty means not loaded yet, and the list is
     * only replaced by a reply with code 1.
     */
    private ArrayList<ConfigBean> mData = new ArrayList<>();
    /**
     * Region sent with each request. It stays null until it is first read from the useraccount
     * preferences.
     */
    private String regionId;
    /**
     * volatile, so a thread that sees a non-null reference in getInstance also sees the fully
     * built instance.
     */
    private static volatile HomePageConfigModel homePageConfigModel = null;
    private Context mContext;

    private HomePageConfigModel(Context context) {
        mContext = context;
        initNetModel();
    }

    /**
     * Double-checked locking. The unsynchronised check avoids taking the lock once the instance
     * exists, and the second check inside the lock stops two threads from both creating one. Only
     * the first caller's context is kept; later arguments are ignored.
     */
    public static HomePageConfigModel getInstance(Context context) {
        if (homePageConfigModel == null) {
            synchronized (HomePageConfigModel.class) {
                if (homePageConfigModel == null) {
                    homePageConfigModel = new HomePageConfigModel(context);
                }
            }
        }
        return homePageConfigModel;
    }

    /**
     * The scalars converter lets the endpoints take and return raw strings. The RxJava adapter
     * makes them return the Observables subscribed to below.
     */
    private void initNetModel() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        netModel = retrofit.create(HomeNetModel.class);
    }

    /**
     * 获取首页的配置数据
     */
    public void getConfig() {
        // Skips the request whenever mData already holds entries, so repeated calls do not
        // refetch.
        if (mData.size() <= 0) {
            SharedPreferences sharedPreferences;
            // The first call reads regionId from the useraccount preferences and may leave it null
            // if none was saved. Any later call with a region already set switches it to
            // CommonConstant.NEWSTYPE.REGION_ID.
            if (regionId == null) {
                sharedPreferences = mContext.getSharedPreferences("useraccount", Context.MODE_PRIVATE);
                regionId = sharedPreferences.getString("regionId", null);
            } else {
                regionId = CommonConstant.NEWSTYPE.REGION_ID;
            }

            try {
                JSONObject j = new JSONObject();
                j.put("appId", Config.PKID);
                j.put("regionId", regionId);
                String s = j.toString();
                Logger.v(s);
                // The call runs on a new thread and results are delivered on the main thread, so
                // mData is only changed there.
                netModel.getConfig(s).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors are only printed. mData stays empty, so the next getter
                                // call starts the request again.
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(String s) {
                                Logger.json(s);
                                try {
                                    JSONObject j = new JSONObject(s);
                                    // Only code 1 replaces the cache. For example, a reply with
                                    // three data entries leaves mData holding exactly those three
                                    // ConfigBean objects, in array order.
                                    if (j.getInt("code") == 1) {
                                        JSONArray data = j.getJSONArray("data");
                                        if (mData.size() > 0) {
                                            mData.clear();
                                        }
                                        Gson gson = new Gson();
                                        for (int i = 0; i < data.length(); i++) {
                                            ConfigBean configBean = gson.fromJson(data.getString(i), ConfigBean.class);
                                            mData.add(configBean);
                                        }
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

    /**
     * 从本地的数据中获取首页的广告（类型为5的配置）
     */
    public ConfigBean getAdvertImg(int type) {
        ConfigBean bean = null;
        // Returns the first cached entry of type 5, or null if none matches. With an empty cache
        // it starts getConfig and returns null at once, because the fetch is asynchronous.
        if (!mData.isEmpty()) {
            for (ConfigBean ads : mData) {
                if (ads.getType() == 5) {
                    bean = ads;
                    break;
                }
            }
        } else {
            getConfig();
        }
        return bean;
    }

    public ArrayList<MainAdvertBean> getMainAdvertConfig() {
        // Null, not an empty list, means the cache was empty and a fetch was started. A loaded
        // cache with no type 2 entries yields an empty list.
        ArrayList<MainAdvertBean> list = null;
        if (mData.isEmpty()) {
            getConfig();
        } else {
            list = new ArrayList<>();
            for (ConfigBean configBean : mData) {
                if (configBean.getType() == 2) {
                    MainAdvertBean mainAdvertBean = new MainAdvertBean();
                    // Config fields map onto banner fields: imgSrc to logo, link to url and name
                    // to title.
                    mainAdvertBean.setAdvertLogo(configBean.getImgSrc());
                    mainAdvertBean.setAdvertUrl(configBean.getLink());
                    mainAdvertBean.setAdvertTitle(configBean.getName());
                    list.add(mainAdvertBean);
                }
            }
        }
        return list;
    }

    public ArrayList<MainItemBean> getHomepageHeaderItemConfig() {
        // Same contract as getMainAdvertConfig: null while the cache is empty, otherwise the type
        // 3 entries copied into MainItemBean objects in mData order.
        ArrayList<MainItemBean> list = null;
        if (mData.isEmpty()) {
            getConfig();
        } else {
            list = new ArrayList<>();
            // The loop variable shadows the field mData, so inside the loop the name refers to the
            // current entry.
            for (ConfigBean mData : mData) {
                if (mData.getType() == 3) {
                    MainItemBean mainItemBean = new MainItemBean();
                    mainItemBean.setItemName(mData.getName());
                    mainItemBean.setItemImg(mData.getImgSrc());
                    mainItemBean.setItemNo(mData.getSortNo());
                    mainItemBean.setModifyTime(mData.getModifyTime());
                    list.add(mainItemBean);
                }
            }
        }
        return list;
    }

    public ArrayList<MainItemBean> getHomepageHeaderItem2Config() {
        // Works like getHomepageHeaderItemConfig but keeps type 4 entries.
        ArrayList<MainItemBean> list = null;
        if (mData.isEmpty()) {
            getConfig();
        } else {
            list = new ArrayList<>();
            for (ConfigBean mData : mData) {
                if (mData.getType() == 4) {
                    MainItemBean mainItemBean = new MainItemBean();
                    mainItemBean.setItemName(mData.getName());
                    mainItemBean.setItemImg(mData.getImgSrc());
                    mainItemBean.setItemNo(mData.getSortNo());
                    mainItemBean.setModifyTime(mData.getModifyTime());
                    list.add(mainItemBean);
                }
            }
        }
        return list;
    }

    /**
     * Last known update times for config types 1 to 4, loaded from and saved to the homepageConfig
     * preferences; 0 means none is stored.
     */
    private long type1;
    private long type2;
    private long type3;
    private long type4;

    /**
     * 获取首页配置的版本信息
     */
    private void getHomepageConfigTime() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("homepageConfig", Context.MODE_PRIVATE);
        // Missing keys default to 0, so on first run any positive server time counts as newer.
        type1 = sharedPreferences.getLong("type1", 0L);
        type2 = sharedPreferences.getLong("type2", 0L);
        type3 = sharedPreferences.getLong("type3", 0L);
        type4 = sharedPreferences.getLong("type4", 0L);
    }

    /**
     * 设置首页配置的版本，并标记需要刷新
     */
    private void setHomePageConfigTime() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("homepageConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("type1", type1);
        edit.putLong("type2", type2);
        edit.putLong("type3", type3);
        edit.putLong("type4", type4);
        // needRefresh is written to homepageConfig together with the times, while getRefreshConfig
        // reads its flag from the selectCity preferences.
        edit.putBoolean("needRefresh", true);
        // commit writes synchronously, so the times are on disk before check4Config returns.
        edit.commit();
    }

    /**
     * 获取首页所有配置的最新更新时间
     */
    private void getConfigTime() {
        SharedPreferences sharedPreferences;
        // Unlike getConfig, an existing regionId is kept here.
        if (regionId == null) {
            sharedPreferences = mContext.getSharedPreferences("useraccount", Context.MODE_PRIVATE);
            regionId = sharedPreferences.getString("regionId", null);
        }
        try {
            JSONObject j = new JSONObject();
            j.put("appId", Config.PKID);
            j.put("regionId", regionId);
            String s = j.toString();
            Logger.v(s);
            netModel.getUpdateTime(s).subscribeOn(Schedulers.newThread())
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
                            Logger.json(s);
                            try {
                                JSONObject j = new JSONObject(s);
                                if (j.getInt("code") == 1) {
                                    JSONArray data = j.getJSONArray("data");
                                    // Types absent from the reply stay 0, which never counts as
                                    // newer than a stored time of 0 or more.
                                    long t1 = 0;
                                    long t2 = 0;
                                    long t3 = 0;
                                    long t4 = 0;
                                    for (int i = 0, length = data.length(); i < length; i++) {
                                        JSONObject object = data.getJSONObject(i);
                                        // Entries with a type outside 1 to 4 are skipped, and a
                                        // repeated type keeps the last time seen.
                                        if (object.getInt("type") == 1) {
                                            t1 = object.getLong("time");
                                        } else if (object.getInt("type") == 2) {
                                            t2 = object.getLong("time");
                                        } else if (object.getInt("type") == 3) {
                                            t3 = object.getLong("time");
                                        } else if (object.getInt("type") == 4) {
                                            t4 = object.getLong("time");
                                        }
                                    }

                                    check4Config(t1, t2, t3, t4);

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

    private void check4Config(long t1, long t2, long t3, long t4) {
        // Loads the stored times into the fields first, so the comparison uses persisted values.
        getHomepageConfigTime();
        // Refetches when any type's server time is newer than its stored one. For example, stored
        // 100,0,0,0 against server 120,0,0,0 triggers getConfig because 100 < 120, then saves
        // 120,0,0,0. getConfig sends nothing while mData is non-empty, and the new times are saved
        // at once, not after its reply.
        if (type1 < t1
                || type2 < t2
                || type3 < t3
                || type4 < t4) {
            getConfig();
            type1 = t1;
            type2 = t2;
            type3 = t3;
            type4 = t4;
            setHomePageConfigTime();
        }
    }

    public void getRefreshConfig(HomePageContract.View view) {
        // A null view makes this call do nothing.
        if (view != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("selectCity", Context.MODE_PRIVATE);
            boolean needRefresh = sharedPreferences.getBoolean("needRefresh", false);
            if (needRefresh) {
                // The cache is emptied and the flag cleared before the request, so a failed
                // request is not retried by the next call. Getters called before the reply see an
                // empty cache and start their own getConfig.
                mData.clear();
                sharedPreferences.edit().putBoolean("needRefresh", false).commit();
                // Always uses CommonConstant.NEWSTYPE.REGION_ID. The field keeps this value, so
                // later getConfig calls send it too.
                regionId = CommonConstant.NEWSTYPE.REGION_ID;
                try {
                    JSONObject j = new JSONObject();
                    j.put("appId", Config.PKID);
                    j.put("regionId", regionId);
                    String s = j.toString();
                    Logger.v(s);
                    netModel.getConfig(s).subscribeOn(Schedulers.newThread())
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
                                    Logger.json(s);
                                    try {
                                        JSONObject j = new JSONObject(s);
                                        if (j.getInt("code") == 1) {
                                            JSONArray data = j.getJSONArray("data");
                                            if (mData.size() > 0) {
                                                mData.clear();
                                            }
                                            Gson gson = new Gson();
                                            for (int i = 0; i < data.length(); i++) {
                                                ConfigBean configBean = gson.fromJson(data.getString(i), ConfigBean.class);
                                                mData.add(configBean);
                                            }
                                            // The view is told to redraw only after mData holds
                                            // the new entries, so it can read them through the
                                            // getters.
                                            view.setRefreshHeaderConfig();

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
    }
}
