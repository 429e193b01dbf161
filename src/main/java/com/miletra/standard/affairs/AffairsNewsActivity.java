/*
 * Shows the government news list for the current region. findView builds a Retrofit client that
 * returns raw strings as Rx observables; every onResume resets to page 1 and queries the list on a
 * new thread, handling the reply on the main thread. The reply's data array is parsed into
 * affairsData, and the rows of its first element feed the adapter and are read again when an item
 * is clicked to open the details screen. Error and empty overlays are inflated once and added to
 * the container only when needed. A second request path posts an AES-encoded body and decodes the
 * reply's data into list.
 */
package com.miletra.standard.affairs;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.commoncomponents.RecyclerViewRefresh.IRecyclerView;
import com.miletra.citybaobase.govermentaffairs.bean.GovermentAffairsBean;
import com.miletra.citybaobase.govermentaffairs.ui.GovAffairsDetailsActivity;
import com.miletra.standard.affairs.adapter.AffairsAdapter;
import com.miletra.standard.affairs.bean.AffairsNewsBean;
import com.miletra.standard.affairs.net.AffairsNetModel;
import com.miletra.standard.utils.LogUtils;
import com.miletra.standard.utils.ProgressBarUtils;

import java.util.ArrayList;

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

/**
 * 政务要闻
 */
public class AffairsNewsActivity extends BaseActivity implements AffairsAdapter.myItemClickListener,
        NetWorkInterface {
    private static final String TAG = "AffairsNewsActivity";
    @BindView(R.id.irecyclerview)
    IRecyclerView iRecyclerView;
    /**
     * Filled by success() from the decoded array of the encoded request; cleared before each
     * refill.
     */
    private ArrayList<GovermentAffairsBean> list = new ArrayList<>();
    private View mErrorRL;
    private Button mTryAgainB;
    /**
     * The progress dialog is shown at the start of each request and hidden in each result
     * callback.
     */
    private ProgressBarUtils mUtils;
    @BindView(R.id.mContainerRL)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.mTitleTV)
    TextView mTitleTV;
    @BindView(R.id.affairsTittle)
    RelativeLayout affairsTittle;
    private View mEmpty;
    private AffairsAdapter mAdapter;
    /**
     * Parsed items of the last successful query. Only element 0 is used: its rows go to the
     * adapter and are indexed by item clicks.
     */
    private ArrayList<AffairsNewsBean> affairsData = new ArrayList<>();
    /**
     * Sent as pageIndex text; onResume resets it to 1 and nothing here increases it, so one page
     * of up to 10 rows is shown.
     */
    private int mPage = 1;//页数
    /**
     * Times of the last two title bar clicks in uptime milliseconds, older one first.
     */
    private long[] mHits = new long[2];
    private AffairsNetModel netModel;

    @Override
    protected void findView() {
        setContentView(R.layout.affairs_news_layout);
        ButterKnife.bind(this);
        mUtils = new ProgressBarUtils(this);
        initErrorUI();
        // initErrorUI runs before any request because the callbacks add mErrorRL and mEmpty;
        // initNetModel must run before queryAffairsList uses netModel.
        initNetModel();
    }

    /**
     * The scalars converter is registered before Gson, so calls declared to return String get the
     * body as raw text, which queryAffairsList parses itself; Gson handles other types. The Rx
     * adapter lets the calls return observables.
     */
    private void initNetModel() {
        // 初始化网络请求框架
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()) //设置 Json 转换器
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()) // 添加Rx适配器
                .baseUrl(Config.LOGIN_URL)
                .build();

        // 初始化网络请求接口
        netModel = retrofit.create(AffairsNetModel.class);
    }

    @Override
    protected void setDate() {
        mTitleTV.setText("政务要闻");
        affairsTittle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 双击标题栏回到列表顶部
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[mHits.length - 1] - mHits[0] < 500) {
                    iRecyclerView.scrollToPosition(0);
                }
            }
        });
    }

    @Override
    protected void control() {

        // Vertical list with pull to refresh and load more turned off, so it shows only the one
        // page loaded. The adapter starts empty and is filled by queryAffairsList.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        iRecyclerView.setLayoutManager(layoutManager);
        iRecyclerView.setPullToRefreshEnabled(false);
        iRecyclerView.setLoadingMoreEnabled(false);
        mAdapter = new AffairsAdapter(this);
        mAdapter.setOnItemClickListener(this);
        iRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds the request as JSON (region code, app id, news type, page), encodes the text with AES
     * and posts it. The request id 0 makes success() treat the reply as government news. A
     * JSONException here is only printed.
     */
    public void workDynamicsData(int page) {
        mUtils.initProgress().show();
        JSONObject json = new JSONObject();
        try {
            json.put("regionCode", Config.REGION_CODE);
            json.put("appId", Config.APPID);
            json.put("newsType", CommonConstant.NEWSTYPE.AFFAIRS_NEWS_TYPE);
            json.put("pageIndex", page);
            //软件上线的时候不要打印该日志
            Log.v(TAG, "政务要闻加密前==>" + json.toString());
            String s = AES.encode(json.toString());
            Log.v(TAG, "政务要闻加密后==>" + s);
            //开始请求网络,0代表请求的是政务要闻
            new HttpProxy().makePost(this, s, "http://api.newsportal.example:8062/web/appnews/getnewslist", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void queryAffairsList() {
        mUtils.initProgress().show();

        // regionId：地区id
        // pageIndex：页数
        // pageSize：每页数
        netModel.newsList(CommonConstant.NEWSTYPE.AFFAIRS_NEWS_TYPE, CommonConstant.NEWSTYPE.REGION_ID, mPage + "", "10")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        mUtils.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUtils.hide();
                        e.printStackTrace();
                        // This shows the retry layout; its button removes it again before
                        // reloading. A layout still shown from an earlier load is moved, not
                        // added twice.
                        mRelativeLayout.removeView(mErrorRL);
                        mRelativeLayout.addView(mErrorRL);
                        mErrorRL.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(String s) {
                        mUtils.hide();
                        LogUtils.getLogger().v(s);
                        // Example: a body {"code":1,"data":[{..., rows}]} fills affairsData and
                        // shows the first element's rows. An empty data array shows the empty
                        // view, any other code shows the error view, and malformed JSON is only
                        // printed, leaving the views as they were.
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // code 为 1 表示获取成功
                                if (jsonObject.getInt("code") == 1) {
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    if (array != null && array.length() > 0) {
                                        // Cleared so each reload replaces the old items; otherwise
                                        // they would be appended and element 0 would still be the
                                        // old result.
                                        if (affairsData.size() > 0) {
                                            affairsData.clear();
                                        }
                                        Gson gson = new Gson();
                                        for (int i = 0; i < array.length(); i++) {
                                            String j = array.getString(i);
                                            affairsData.add(gson.fromJson(j, AffairsNewsBean.class));
                                        }
                                        // Only the first element's rows are shown, the same rows
                                        // that onItemClickListener indexes.
                                        mAdapter.setAffairsData(affairsData.get(0).getRows());
                                        // News again: an empty or error view of an earlier load
                                        // no longer covers the list.
                                        mRelativeLayout.removeView(mEmpty);
                                        mRelativeLayout.removeView(mErrorRL);

                                    } else {
                                        // Removed first, because a view can have only one parent
                                        // and the empty view may still be attached from an earlier
                                        // load.
                                        mRelativeLayout.removeView(mEmpty);
                                        mRelativeLayout.addView(mEmpty);
                                        mEmpty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A code other than 1 counts as a failure and shows the retry
                                    // layout.
                                    mRelativeLayout.removeView(mErrorRL);
                                    mRelativeLayout.addView(mErrorRL);
                                    mErrorRL.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume, so each visit is measured once.
        MobclickAgent.onPageEnd("AffairsNewsActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, including coming back from the details screen, reloads page
        // 1.
        mPage = 1;
        queryAffairsList();

        MobclickAgent.onPageStart("AffairsNewsActivity");
        MobclickAgent.onResume(this);
    }

    //返回
    public void back(View view) {
        finish();
        // Called right after finish() so this exit uses these animations.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_left_out);
    }

    @Override
    public void onItemClickListener(View view, int position) {
        // position indexes the same row list given to the adapter, so it matches as long as the
        // adapter shows exactly those rows. The details screen receives the URL, title, logo and
        // screen title under the keys "mURL", "MainTitle", "logoImage" and "mTitle".
        AffairsNewsBean.RowsBean bean = affairsData.get(0).getRows().get(position);
        //跳转详情
        Intent intent = new Intent();
        intent.setClass(this, GovAffairsDetailsActivity.class);
        intent.putExtra("mURL", bean.getNewsUrl());
        intent.putExtra("MainTitle", bean.getNewsTitle());
        intent.putExtra("logoImage", bean.getNewsLogo());
        intent.putExtra("mTitle", "政务要闻");
        startActivity(intent);
    }

    /**
     * The error and empty views are inflated once but not attached. They are added full-size to
     * mRelativeLayout only when needed (removed first, as a view has one parent at a time).
     */
    public void initErrorUI() {
        mErrorRL = View.inflate(this, R.layout.html_error, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mErrorRL.setLayoutParams(layoutParams);
        mErrorRL.setVisibility(View.INVISIBLE);
        mTryAgainB = (Button) mErrorRL.findViewById(R.id.mTryAgainB);
        mTryAgainB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new query and removes the retry layout; if the query fails again,
                // onError adds it back.
                queryAffairsList();
                mRelativeLayout.removeView(mErrorRL);
                mErrorRL.setVisibility(View.GONE);
            }
        });

        mEmpty = View.inflate(this, R.layout.empty_layout, null);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mEmpty.setLayoutParams(layoutParams2);
        mEmpty.setVisibility(View.INVISIBLE);
    }

    /**
     * position is the request id passed to makePost; only 0, the government news request, is
     * handled. errCode 0 means success: the data field is decoded with AES, parsed as a JSON array
     * and each element is added to list. Any other errCode shows the retry layout.
     */
    @Override
    public void success(String date, int position) {
        mUtils.hide();
        if (position == 0) {
            Log.v(TAG, "1原始数据==》" + date);
            try {
                JSONObject json = new JSONObject(date);
                //把json里面的data解密
                if (json.getInt("errCode") == 0) {
                    Log.v(TAG, "解密前==》" + json.getString("data"));
                    String s1 = AES.decode(json.getString("data"));
                    Log.v(TAG, "解密后======》" + s1);
                    JSONArray al = new JSONArray(s1);
                    if (list.size() > 0) {
                        list.clear();
                    }
                    Gson g = new Gson();
                    for (int i = 0; i < al.length(); i++) {
                        GovermentAffairsBean bean = g.fromJson(al.get(i).toString(), GovermentAffairsBean.class);
                        Log.v("===>", bean.getLogo());
                        list.add(bean);
                    }
                } else {
                    mRelativeLayout.removeView(mErrorRL);
                    mRelativeLayout.addView(mErrorRL);
                    mErrorRL.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failed(String date, int position) {
        mUtils.hide();
        mRelativeLayout.removeView(mErrorRL);
        mRelativeLayout.addView(mErrorRL);
        mErrorRL.setVisibility(View.VISIBLE);
        Toast.makeText(this, date, Toast.LENGTH_SHORT).show();
    }
}
