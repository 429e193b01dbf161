/*
 * Serves home page news from three sources: a local greenDAO table of up to five cached items, an
 * AES-encoded post through HttpProxy, and Retrofit calls through AffairsNetModel backed by an
 * OkHttp disk cache. getHomeNews first loads the table into mNewsBeans, then posts the request.
 * success replaces both the table and the list with the new items, and failed reports to the
 * presenter only when no local rows existed. queryLocalNews pages through the Retrofit endpoint
 * and passes the rows to the presenter, while the two click-count methods report views. The cache
 * interceptor switches to cached responses when the device has no network.
 */
package com.miletra.standard.homepage.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.google.gson.Gson;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.NewsListBean;
import com.miletra.greendao.NewsListBeanDao;
import com.miletra.standard.affairs.bean.AffairsNewsBean;
import com.miletra.standard.affairs.net.AffairsNetModel;
import com.miletra.standard.homepage.presenter.HomePagePresenter;
import com.miletra.standard.utils.LogUtils;
import com.miletra.standard.utils.ProgressBarUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomePageNewsModel implements NetWorkInterface {
    private HomePagePresenter mPresenter;
    private Context mContext;
    /**
     * News kept for the home page. getHomeNews fills it from the local table, and the first five
     * items of a successful reply then replace it.
     */
    private ArrayList<NewsListBean> mNewsBeans = new ArrayList<>();
    /**
     * Pages parsed by queryLocalNews; the list is cleared before each non-empty page is added.
     */
    private ArrayList<AffairsNewsBean> affairsData = new ArrayList<>();
    /**
     * Set by getHomeNews and used in success case 1, so getHomeNews must run before a case 1 reply
     * is handled.
     */
    private NewsListBeanDao newsListBeanDao;
    private ProgressBarUtils utils;
    private AffairsNetModel netModel;

    public HomePageNewsModel(HomePagePresenter presenter) {
        this.mPresenter = presenter;
        this.mContext = mPresenter.getContext();
        this.utils = new ProgressBarUtils(mContext);
        initNetModel();
    }

    private void initNetModel() {
        // Responses are cached in the newsCache folder under the app cache dir, capped at 50 *
        // 1024 * 1024 = 52,428,800 bytes.
        File cacheFile = new File(mContext.getCacheDir(), "newsCache");
        LogUtils.getLogger().v(cacheFile.getAbsolutePath());
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(rewriteCache)
                .cache(new Cache(cacheFile, 50 * 1024 * 1024))
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        netModel = retrofit.create(AffairsNetModel.class);
    }

    /**
     * Number of rows in the local news table at the last getHomeNews call; failed uses it to
     * decide whether to report an error.
     */
    int newsCount;

    public void getHomeNews() {
        utils.initProgress().show();
        // Opens the NewsListBean database anew on each call and keeps its DAO in the field for
        // success to use.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mContext,"NewsListBean",null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        newsListBeanDao = daoSession.getNewsListBeanDao();
        QueryBuilder<NewsListBean> qb = newsListBeanDao.queryBuilder();
        List<NewsListBean> newsListBeans = qb.list();
        newsCount = newsListBeans.size();
        // Local rows are copied into mNewsBeans before the network reply arrives. An empty table
        // leaves the old list untouched.
        if (newsListBeans.size() > 0){
            if (mNewsBeans.size() > 0){
                mNewsBeans.clear();
            }
            for (int i = 0 ; i < newsListBeans.size() ; i++){
                mNewsBeans.add(newsListBeans.get(i));
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("regionCode", Config.REGION_CODE);
            json.put("newsType", CommonConstant.NEWSTYPE.HOMEPAGE_NEWS_TYPE);
            // Always asks for page 1.
            json.put("pageIndex", "1");
            json.put("appId", Config.APPID);
            String s = json.toString();
            s = AES.encode(s);
            HttpProxy mHttpProxy;
            mHttpProxy = new HttpProxy();
            // Action 1 routes the reply to case 1 of success.
            mHttpProxy.makePost(this, s,
                    "http://api.portal.example:8062/web"
                            + CommonConstant.URL
                            .URL_GET_NEWS_LIST, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void newsItemClickCount(NewsListBean bean) {
        utils.initProgress().show();
        JSONObject json = new JSONObject();
        try {
            json.put("regionCode", Config.REGION_CODE);
            json.put("newsId", bean.getPkid());
            json.put("appId", Config.APPID);
            Log.v("yjq", "加密前==>" + json.toString());
            // The body is sent as plain JSON, while getHomeNews AES-encodes its body.
            String s = json.toString();
            Log.v("yjq", "加密后==>" + s);
            HttpProxy mHttpProxy;
            mHttpProxy = new HttpProxy();
            // Action 2 has no case in success, so its reply only hides the progress bar.
            mHttpProxy.makePost(this, s,
                    "http://api.portal.example:8062/web"
                            + CommonConstant.URL
                            .URL_NEWS_ITEM_COUNT, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String result, int action) {
        utils.hide();
        switch (action) {
            case 1:
                try {
                    JSONObject j = new JSONObject(result);
                    // Any errCode other than 0 reports failure type 0 to the presenter, even when
                    // local rows were loaded.
                    if (j.getInt("errCode") == 0){
                        String encode = j.getString("data");
                        encode = AES.decode(encode);
                        JSONArray al = new JSONArray(encode);
                        Gson g = new Gson();
                        // An empty array keeps the table and the list as they were; otherwise both
                        // are replaced.
                        if (al.length() > 0){
                            newsListBeanDao.deleteAll();
                            if (mNewsBeans.size() > 0){
                                mNewsBeans.clear();
                            }
                            for (int i = 0; i < al.length(); i++) {
                                // Only the first five items are kept. A reply of eight stores
                                // indices 0 to 4 and drops 5 to 7.
                                if (i < 5){
                                    NewsListBean bean = g.fromJson(al.get(i).toString(),NewsListBean.class);
                                    newsListBeanDao.insert(bean);
                                    mNewsBeans.add(bean);
                                }
                            }
                        }
                    }else {
                        mPresenter.getHomePageNewsFailed(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void failed(String error, int action) {
        utils.hide();
        // Network failures are reported only when the local table was empty, so cached news stays
        // without an error.
        if (newsCount <=0) {
            mPresenter.getHomePageNewsFailed(0);
        }
    }


    private final Interceptor rewriteCache = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            // When offline, the request is forced to the cache so OkHttp answers from disk.
            if (!isNetworkReachable(mContext)) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            okhttp3.Response proceed = chain.proceed(request);
            if (isNetworkReachable(mContext)) {
                String cacheControl = request.cacheControl().toString();
                return proceed.newBuilder()
                        .header("Cache-Control", cacheControl)
                        .removeHeader("Pragma")
                        .build();
            } else {
                // Offline responses are marked usable while stale for up to 86400 seconds, that is
                // 24 hours.
                return proceed.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 86400)
                        .removeHeader("Pragma")
                        .build();
            }

        }
    };

    /**
     * 是否联网
     */
    public static Boolean isNetworkReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo current = cm.getActiveNetworkInfo();
        // No active network counts as unreachable; otherwise the result is
        // NetworkInfo.isAvailable.
        return current == null ? false : current.isAvailable();
    }

    public void addNewsClickCount(final AffairsNewsBean.RowsBean bean) {
        // Fire-and-forget view count: the reply is only logged and errors are only printed.
        netModel.addViewNum(bean.getPkid())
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
                    }
                });
    }

    public void queryLocalNews(int page) {
        utils.initProgress().show();
        // Requests the given page with five items per page; the page number is sent as a string.
        netModel.newsList(CommonConstant.NEWSTYPE.HOMEPAGE_NEWS_TYPE, CommonConstant.NEWSTYPE.REGION_ID, page + "", "5")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        // The progress bar is hidden on every terminal path, so onNext, onError
                        // and onCompleted each call hide.
                        utils.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        utils.hide();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String s) {
                        utils.hide();
                        LogUtils.getLogger().v(s);
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // Code 1 with data hands the rows of the first parsed page to the
                                // presenter. Code 1 with an empty array reports failure type 1,
                                // and any other code reports type 0.
                                if (jsonObject.getInt("code") == 1) {
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    if (array != null && array.length() > 0) {
                                        if (affairsData.size() > 0) {
                                            affairsData.clear();
                                        }
                                        Gson gson = new Gson();
                                        for (int i = 0; i < array.length(); i++) {
                                            String j = array.getString(i);
                                            AffairsNewsBean affairsNewsBean = gson.fromJson(j, AffairsNewsBean.class);
                                            affairsData.add(affairsNewsBean);
                                        }
                                        if (affairsData.size() >= 1) {
                                            mPresenter.addHomePageNewsList(affairsData.get(0).getRows());
                                        }
                                    }else {
                                        mPresenter.getHomePageNewsFailed(1);
                                    }
                                }else {
                                    mPresenter.getHomePageNewsFailed(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
