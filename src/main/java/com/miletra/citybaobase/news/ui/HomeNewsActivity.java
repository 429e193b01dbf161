/*
 * Shows a paged, pull-to-refresh list of local news loaded through a Retrofit service on OkHttp
 * with a disk cache, and opens a detail screen when an item is tapped. Loading goes through
 * queryNewsData: onResume, the try-again hook and pull-down reset mPage to 1 before calling it,
 * while pull-up reuses the next page number stored by the last successful response. Parsed rows go
 * into newsData, the same list the adapter reads, so notifyDataSetChanged is enough to redraw. The
 * container's state byte and the isFistTime flag decide whether an empty or failed screen or a
 * toast appears.
 */
package com.miletra.citybaobase.news.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.view.SuperListViewContainer;
import com.miletra.citybaobase.news.adapter.NewsListAdapter;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.NewsListBeanDao;
import com.miletra.standard.affairs.bean.AffairsNewsBean;
import com.miletra.standard.affairs.net.AffairsNetModel;
import com.miletra.standard.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

public class HomeNewsActivity extends BaseActivity implements NetWorkInterface {
    DaoMaster daoMaster;
    DaoSession daoSession;
    SQLiteDatabase db;
    DaoMaster.OpenHelper helper;
    NewsListBeanDao newsListBeanDao;
    String TAG = "HomeNewsActivity";
    private SuperListViewContainer mContainerSLVC;
    private PullToRefreshListView newsListView;
    private NewsListAdapter adapter;
    /**
     * Scratch buffer for one response's parsed beans; it is cleared before each non-empty batch is
     * parsed.
     */
    private ArrayList<AffairsNewsBean> affairsData = new ArrayList<>();
    /**
     * Shared with the adapter, so it must only be changed on the main thread and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<AffairsNewsBean.RowsBean> newsData = new ArrayList<>();
    private AffairsNetModel netModel;
    private Context mContext;
    /**
     * Next page to request; it advances only after a response with a non-empty data array.
     */
    private int mPage = 1;
    /**
     * While true, failures shown through success and failed skip the toast; pull gestures set it
     * to false and onResume sets it back to true.
     */
    private boolean isFistTime = true;
    private TextView mTitleTV;

    @Override
    protected void findView() {
        setContentView(R.layout.laocal_news_layout);
        mContainerSLVC = (SuperListViewContainer) findViewById(R.id.mContainerSLVC);
        mTitleTV = (TextView) findViewById(R.id.mTitleTV);
        mContext = this;
        // The Retrofit service is built here, so netModel exists before any later call to
        // queryNewsData.
        initNetModel();
    }

    @Override
    protected void setDate() {
        // The pull-to-refresh list is created in code and handed to the container, not taken from
        // the layout. It uses mContainerSLVC and mTitleTV, which findView looks up.
        newsListView = new PullToRefreshListView(this);
        adapter = new NewsListAdapter(this, newsData);
        Log.v("aaa", adapter.toString());
        Log.v("aaa", newsListView.toString());
        newsListView.setAdapter(adapter);
        // BOTH enables pull-down to reload the first page and pull-up to fetch the next one.
        newsListView.setMode(PullToRefreshBase.Mode.BOTH);
        mContainerSLVC.setmListRTRLV(newsListView);
        mTitleTV.setText("本地新闻");
    }

    @Override
    protected void control() {
        mContainerSLVC.setTryAgain(new SuperListViewContainer.SuperListViewContainerInterface() {
            @Override
            public void tryAgain() {
                mPage = 1;
                queryNewsData();
            }
        });
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                it.setClass(HomeNewsActivity.this, NewsDetailsActivity.class);
                // The position the list reports is one past the item's index in newsData, so every
                // lookup here and in getViewsData subtracts one.
                it.putExtra("MainTitle", newsData.get(position - 1).getNewsTitle());
                it.putExtra("newsText", newsData.get(position - 1).getSubTitle());
                it.putExtra("mURL", newsData.get(position - 1).getNewsUrl() + "?isapp=1");
                it.putExtra("logoImage", newsData.get(position - 1).getNewsLogo());
                it.putExtra("newsId", newsData.get(position - 1).getPkid());
                it.putExtra("mTitle", "本地新闻");
                // The view-count request is sent without waiting for it; the detail screen opens
                // at once.
                getViewsData(position);
                startActivity(it);
            }
        });
        newsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = 1;
                queryNewsData();
                // The flag is cleared after the call, so a failure reported by the request sees it
                // as a user action.
                isFistTime = false;
                Log.v("aa", "下拉刷新");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Unlike pull-down, mPage is left as is, so this fetches the page after the last
                // one loaded.
                isFistTime = false;
                queryNewsData();
                Log.v("aa", "上拉加载");
            }
        });
    }

    private void initNetModel() {
        // Responses are cached under the app cache directory in a 50 * 1024 * 1024 = 52,428,800
        // byte store.
        File cacheFile = new File(mContext.getCacheDir(), "localNewsListCache");
        LogUtils.getLogger().v(cacheFile.getAbsolutePath());
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(rewriteCache)
                .addInterceptor(LoggingInterceptor)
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

    private void queryNewsData() {
        // mPage is the page index and "10" the page size; results arrive on the main thread and
        // are read against the page this request asked for.
        final int page = mPage;
        showProgressDialog();
        netModel.newsList(CommonConstant.NEWSTYPE.HOMEPAGE_NEWS_TYPE,
                CommonConstant.NEWSTYPE.REGION_ID,
                mPage + "", "10")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        newsListView.onRefreshComplete();
                        // An error only switches to the failed screen when nothing is listed, so
                        // rows already shown stay visible after a failed page load.
                        if (newsData.size() == 0) {
                            mContainerSLVC.setState((byte) 2);//说明请求失败或者请求完成了
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String s) {
                        newsListView.setVisibility(View.VISIBLE);
                        newsListView.onRefreshComplete();
                        LogUtils.getLogger().v(s);
                        if (s != null) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(s);
                                // Only code 1 counts as success; any other code shows the no-data
                                // state even if rows are already listed.
                                if (object.getInt("code") == 1) {
                                    JSONArray dataArr = object.getJSONArray("data");
                                    if (dataArr != null && dataArr.length() > 0) {
                                        if (affairsData.size() > 0) {
                                            affairsData.clear();
                                        }
                                        Gson gson = new Gson();
                                        // Each array element is re-read as a JSON string and
                                        // parsed by Gson into a bean, but only the first bean's
                                        // rows are used below.
                                        for (int i = 0; i < dataArr.length(); i++) {
                                            String j = dataArr.getString(i);
                                            affairsData.add(gson.fromJson(j, AffairsNewsBean.class));
                                        }

                                        if (affairsData.size() >= 1) {
                                            // Page 1 replaces the list and later pages append. For
                                            // example, onResume loads page 1 and sets mPage to 2;
                                            // a pull-up then appends page 2 and sets mPage to 3.
                                            if (page < 2) {
                                                newsData.clear();
                                            }
                                            newsData.addAll(affairsData.get(0).getRows());
                                            adapter.notifyDataSetChanged();
                                        }
                                        mPage = page + 1;
                                        mContainerSLVC.setState((byte) 3);//有数据了！
                                    } else if (page == 1) {
                                        mContainerSLVC.setState((byte) 1);//没数据！点我重新加载！
                                    }

                                } else {
                                    mContainerSLVC.setState((byte) 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void getViewsData(int position) {
        // Reports one view of the tapped item; the reply is only logged.
        netModel.addViewNum(newsData.get(position - 1).getPkid())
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

    private void getNewsListData(int page) {
        showProgressDialog();
        JSONObject json = new JSONObject();
        try {
            json.put("regionCode", Config.REGION_CODE);
            json.put("newsType", CommonConstant.NEWSTYPE.HOMEPAGE_NEWS_TYPE);
            json.put("pageIndex", page);
            json.put("appId", Config.APPID);
            Log.v(TAG, "加密前==>" + json.toString());
            String s = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + s);
            HttpProxy proxy = new HttpProxy();
            proxy.makePost(this, s, "http://api.citynews.example:8062/web/appnews/getnewslist", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private final Interceptor rewriteCache = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!isNetworkReachable(mContext)) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)//如果没有网络使用缓存
                        .build();
            }
            Response originalResponse = chain.proceed(request);
            Response response;
            // Reachability is checked again after the call, so the branch reflects the network
            // state once the response has arrived.
            if (isNetworkReachable(mContext)) {
                String cacheControl = request.cacheControl().toString();
                response = originalResponse.newBuilder()
                        .header("Cache-Control", cacheControl)//网络正常请求
                        .removeHeader("Pragma")
                        .build();
            } else {
                response = originalResponse.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 24*60*60)//设置数据缓存一天
                        .removeHeader("Pragma")
                        .build();
            }
            return response;
        }
    };
    private final Interceptor LoggingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // The elapsed nanoseconds are divided by 1e6 for milliseconds, so 12,500,000 ns is
            // logged as 12.5ms.
            long t1 = System.nanoTime();
            LogUtils.getLogger().i(String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            LogUtils.getLogger().i(String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));
            return response;
        }
    };

    public void back(View view) {
        adapter.notifyDataSetChanged();
        finish();
        // The transition is set right after finish so it applies to this screen's exit.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_left_out);
    }

    @Override
    public void success(String str, int requestNet) {
        hideProgressDialog();
        newsListView.setVisibility(View.VISIBLE);
        newsListView.onRefreshComplete();
        if (requestNet == 1) {
            Log.v(TAG, "1原始数据==》" + str);
            try {
                JSONObject jsonObject = new JSONObject(str);
            } catch (JSONException e) {
                if (!isFistTime) {
                    Toast.makeText(this, "网络不给力，稍后再试", Toast.LENGTH_LONG).show();
                }
                isFistTime = false;
                e.printStackTrace();
                mContainerSLVC.setState((byte) 2);//说明请求失败或者请求完成了
            }
        } else if (requestNet == 0) {
            Log.v(TAG, "1原始数据==》" + str);
        }
    }

    @Override
    public void failed(String str, int requestNet) {
        hideProgressDialog();
        newsListView.onRefreshComplete();
        if (requestNet == 1) {
            if (newsData.size() == 0) {
                mContainerSLVC.setState((byte) 2);//说明请求失败或者请求完成了
            }
            if (!isFistTime) {
                Toast.makeText(this, "网络不给力，稍后再试", Toast.LENGTH_LONG).show();
            }
            isFistTime = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads page 1, replacing any extra pages that were appended
        // earlier.
        mPage = 1;
        queryNewsData();
        // Set after starting the request, so failures of this automatic load show no toast.
        isFistTime = true;//重置
        MobclickAgent.onPageStart("HomeNewsActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeNewsActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Returns false when there is no active network; otherwise it reports whether that network is
     * available.
     */
    public static Boolean isNetworkReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo current = cm.getActiveNetworkInfo();
        if (current == null) {
            return false;
        }
        return (current.isAvailable());
    }
}
