/*
 * Drives the home screen: a RecyclerView whose first two rows are fixed header views (a shortcut
 * grid and an advert banner) and whose remaining rows are local news items. Every network call
 * goes through HttpProxy with an integer action code, and every reply comes back through success
 * or failed, which branch on that code. News rows are kept in a greenDAO table, so cached items
 * appear before the fresh list arrives and are replaced only when a non-empty list comes back.
 * onResume re-issues the news, weather, advert and election requests and starts the banner;
 * onPause and onStop stop it. The inner adapter reads newsList and the advert click handlers read
 * list, so both must be filled before the views that use them are bound or tapped.
 */
package com.miletra.citybaobase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.vote.ui.VoteHtmlActivity;
import com.miletra.standard.homepage.adapter.MainGridAdapter;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.OkHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.base.BaseActivity.BaseFragment;
import com.miletra.citybaobase.base.BaseActivity.BaseHtmlActivity2;
import com.miletra.citybaobase.base.BaseActivity.IntoDaliHtmlActivity;
import com.miletra.citybaobase.base.BaseActivity.MainGridView;
import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;
import com.miletra.citybaobase.base.BaseActivity.SameNameSerachActivity;
import com.miletra.citybaobase.base.buriedpoint.MyBuriedPoint;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.utils.PermissionsChecker;
import com.miletra.citybaobase.beautydali.banner.AdBanner;
import com.miletra.citybaobase.beautydali.bean.BeautyDaliHomeBeanItem;
import com.miletra.citybaobase.beautydali.bean.HomeBean;
import com.miletra.standard.homepage.bean.MainAdvertBean;
import com.miletra.citybaobase.beautydali.ui.BeautyDaliActivity;
import com.miletra.citybaobase.beautydali.ui.DetailHtmlActivity;
import com.miletra.citybaobase.commoncomponents.Permissions.PermissionsActivity;
import com.miletra.citybaobase.commoncomponents.RecyclerViewRefresh.IRecyclerView;
import com.miletra.citybaobase.govermentaffairs.ui.GovAffairsDetailsActivity;
import com.miletra.citybaobase.govermentaffairs.ui.GovermentAffairsActivity;
import com.miletra.citybaobase.news.ui.HomeNewsActivity;
import com.miletra.citybaobase.news.ui.NewsDetailsActivity;
import com.miletra.citybaobase.services.IllegaActicity;
import com.miletra.citybaobase.setting.ui.FeedBackActivity;
import com.miletra.citybaobase.smartcardpass.ui.SmartCardPassActivity;
import com.miletra.citybaobase.weather.WeatherHtmlActivity;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.NewsListBean;
import com.miletra.greendao.NewsListBeanDao;
import com.miletra.standard.login.LoginActivity;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：首页
 */
public class HomePageActivitieFragment extends BaseFragment implements NetWorkInterface, View.OnClickListener {
    /**
     * Created in onCreateView before initView runs, because initView hands the header views and
     * their types to this adapter.
     */
    private HomePageAdapter mAdapter;
    /**
     * Created only inside the upgrade dialog's positive button. mHandler writes progress into it
     * and dismisses it, so any what==1 message must arrive after that button was pressed.
     */
    private ProgressDialog progress;
    private Toolbar toolbar;
    private TextView ic_wendu;
    private ImageView iv_weathe;
    /**
     * All four views use this fragment as their click listener, and onClick dispatches on the view
     * id.
     */
    private TextView mZoujinDali, mBus, mCitizenCard, mBeautyDali;
    OkHttpClient client;
    private PermissionsChecker mPermissionsChecker;
    private IRecyclerView iRecyclerView;
    /**
     * Both gridview and mBanner live inside header views inflated by initView. mBanner is null
     * until then, which is why onResume, onPause and onStop check it before use.
     */
    private MainGridView gridview;
    AdBanner mBanner;
    /**
     * Passed both to PermissionsChecker.lacksPermissions and to PermissionsActivity when that
     * screen is started.
     */
    static final String[] PERMISSIONS = new String[]{
            "android.permission.WRITE_SETTINGS"
    };
    /**
     * Advert beans for the banner. It is rebuilt on every action-6 reply and indexed by the banner
     * and pager click handlers.
     */
    private List<MainAdvertBean> list = new ArrayList<>();
    private static final String TAG = "HomePage";
    /**
     * onActivityResult matches against this value to recognise the permission screen's result.
     */
    private static final int REQUEST_CODE = 0; // 请求码
    /**
     * Set to the length of the advert array in the action-6 reply.
     */
    int imgCount;
    int[] images = null;
    String[] titles = null;
    private String advertLogo;
    private String advertTitle;
    private String advertUrl;
    ArrayList<ImageView> imageSource = null;
    ArrayList<View> dots = null;
    TextView title = null;
    /**
     * Read by handler to choose which ViewPager page to show.
     */
    private int currPage = 0;
    private int oldPage = 0;
    ViewPager viewPager;
    private HomeBean homeBean;
    DaoSession daoSession;
    DaoMaster daoMaster;
    DaoMaster.OpenHelper helper;
    SQLiteDatabase db;
    NewsListBeanDao newsListBeanDao;
    /**
     * Chooses which screen the beautydali tap opens. Only an action-7 reply with a non-empty
     * pastElects array sets it to true; every other outcome of that reply resets it to false.
     */
    private Boolean hasPastElects = false;
    /**
     * Number of cached news rows found by the last getNews. failed uses it to decide whether to
     * build the retry view.
     */
    int newsCount;
    /**
     * Set by the action-3 reply: true for errCode 0 and false for errCode 40086.
     */
    public Boolean hasWeizhang = false;
    /**
     * Backs every non-header row of mAdapter. getNews fills it from the database and the action-1
     * reply fills it from the server, each time after clearing it.
     */
    private ArrayList<NewsListBean> newsList = new ArrayList<>();
    /**
     * Handler created with the no-argument constructor, so it uses the looper of the thread that
     * builds the fragment. A message with what 1 must carry an Integer percentage in obj.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.v("OSSDownLoad", msg.obj + "");
                // The cast unboxes obj, so a non-Integer obj throws here. Only a value of exactly
                // 100 closes the dialog; for example 99 followed by 101 would leave it open.
                progress.setProgress((int) msg.obj);
                if ((int) msg.obj == 100) {
                    progress.dismiss();
                }
            }
        }
    };
    /**
     * 新闻图片配置
     */
    DisplayImageOptions newsImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.news_defaultlog).showImageForEmptyUri(R.mipmap.news_defaultlog).showImageOnFail(R.mipmap.news_defaultlog)
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set-up order matters here: the launching intent is routed first, then the push account
        // is bound, then the list and its headers are built, and finally the news is loaded.
        View view = inflater.inflate(R.layout.homepage_activity_layout2, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mPermissionsChecker = new PermissionsChecker(getContext());
        // Reads the activity's launching intent, so a deep link opens its page on top while the
        // home screen builds behind it.
        HtmlOpenApp();
        // Analytics and push binding are tied to the logged-in account only when a user is stored.
        // Without a user, this whole block is skipped.
        if (UserInfoManager.getUser(getContext()) != null) {
            MANService manService = MANServiceProvider.getService();
            manService.getMANAnalytics().updateUserAccount(UserInfoManager.getUser(getContext()).getNickName(), UserInfoManager.getUser(getContext()).getUserAccount());
        //推送绑定账号,自定义账号推送
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        Log.v(TAG, "绑定账号==>" + UserInfoManager.getUser(getContext()).getUserAccount());
        // Binding the account lets pushes be addressed to this user. Success is ignored and
        // failure is only logged, so the screen carries on either way.
        cloudPushService.bindAccount(UserInfoManager.getUser(getContext()).getUserAccount(), new CommonCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.v(TAG, "绑定账号失败");
            }
        });
        }
        client = new OkHttpClient();
        mZoujinDali = (TextView) view.findViewById(R.id.zoujindali);
        mBus = (TextView) view.findViewById(R.id.bus);
        mCitizenCard = (TextView) view.findViewById(R.id.citizencard);
        mBeautyDali = (TextView) view.findViewById(R.id.beautydali);
        // Each view's tap is dispatched by its view id in onClick below.
        mZoujinDali.setOnClickListener(this);
        mBus.setOnClickListener(this);
        mCitizenCard.setOnClickListener(this);
        mBeautyDali.setOnClickListener(this);
        iRecyclerView = (IRecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        iRecyclerView.setLayoutManager(layoutManager);
        iRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh sends the same encrypted news request as getNews but skips the cache
        // read. The action-1 reply replaces the table and stops the indicator. Load-more does not
        // page; it opens the full news screen instead.
        iRecyclerView.setLoadingListener(new IRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //下拉刷新的逻辑
                JSONObject json = new JSONObject();
                try {
                    json.put("regionCode", Config.REGION_CODE);
                    json.put("newsType", "16");
                    json.put("pageIndex", "1");
                    json.put("appId", Config.APPID);
                    Log.v(TAG, "加密前==>" + json.toString());
                    String s = AES.encode(json.toString());
                    Log.v(TAG, "加密后==>" + s);
                    HttpProxy mHttpProxy = new HttpProxy();
                    // Action code 1 makes success replace the cached news and call
                    // refreshComplete.
                    mHttpProxy.makePost(HomePageActivitieFragment.this, s, "http://api.servicehub.example:8062/web/appnews/getnewslist", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore() {
                MyBuriedPoint.setBuriedPoint("本地新闻");
                Intent intent = new Intent(getContext(), HomeNewsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                // The footer is reset straight away, because no data is loaded here and nothing
                // else would end the load-more state.
                iRecyclerView.loadMoreComplete();
            }
        });

        mAdapter = new HomePageAdapter(getContext());
        // Must run after mAdapter exists and before setAdapter, so the first layout already counts
        // the two header rows.
        initView(iRecyclerView);
        iRecyclerView.setAdapter(mAdapter);
        // The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        //用来显示天气视图宁控件
        ic_wendu = (TextView) view.findViewById(R.id.ic_wendu);
        iv_weathe = (ImageView) view.findViewById(R.id.iv_weather);
        LinearLayout ic_weather = (LinearLayout) view.findViewById(R.id.ic_weather);
        // Opens the weather web page for the fixed city name, the same city that getWeather
        // queries.
        ic_weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBuriedPoint.setBuriedPoint("天气");
                Intent intent = new Intent();
                intent.setClass(getContext(), WeatherHtmlActivity.class);
                intent.putExtra("mTitle", "天气");
                intent.putExtra("mURL", "http://api.servicehub.example:8062/web/csb/weather/index.html?cityName=大理");
                startActivity(intent);
            }
        });
        // onResume also calls getNews, so on first display the cache is read and the news request
        // is sent twice.
        getNews();
        return view;
    }

    /**
     * Inflates both headers against the list so they get its layout params, but does not attach
     * them (attachToRoot is false). The adapter later uses them directly as item views.
     */
    private void initView(IRecyclerView view) {
        View header1 = LayoutInflater.from(getContext()).inflate(R.layout.homepage_header_item_one, view, false);
        View header2 = LayoutInflater.from(getContext()).inflate(R.layout.homepage_header_item_two, view, false);
        mBanner = (AdBanner) header2.findViewById(R.id.banner);
        gridview = (MainGridView) header1.findViewById(R.id.grid_view);
        gridview.setAdapter(new MainGridAdapter(getContext()));
        // The grid position is hard-wired to an action, so changing the order of the grid
        // adapter's items changes which branch below runs.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        MyBuriedPoint.setBuriedPoint("办事指南");
                        Intent intent = new Intent();
                        intent.setClass(getContext(), GovermentAffairsActivity.class);
                        intent.putExtra("flag", 1);
                        startActivity(intent);
                        break;
                    case 1:
                        MyBuriedPoint.setBuriedPoint("旅游");
                        Intent intent4 = new Intent();
                        intent4.setClass(getContext(), BaseHtmlActivity2.class);
                        // The tourism page gets the user token in its query only when someone is
                        // logged in; otherwise the bare site is opened.
                        if (UserInfoManager.getUser(getContext()) == null) {
                            intent4.putExtra("mURL", "http://www.tourguide.example/");
                            Log.v(TAG, "http://www.tourguide.example/");
                        } else {
                            intent4.putExtra("mURL", "http://m.tourguide.example?userToken=" + UserInfoManager.getUser(getContext()).getUserToken());
                            Log.v(TAG, "mURL===http://m.tourguide.example");
                        }
                        intent4.putExtra("mTitle", "旅游");
                        startActivity(intent4);
                        break;
                    case 2:
                        // Without a user, the violation entry page opens at once with an empty
                        // token. With a user, the choice of page waits for the action-3 reply.
                        if (UserInfoManager.getUser(getContext()) == null) {
                            Intent intent1 = new Intent();
                            intent1.setClass(getContext(), IllegaActicity.class);
                            intent1.putExtra("mURL", "http://api.servicehub.example:8062/web/csb/weizhang/index.html?userToken=");
                            intent1.putExtra("mTitle", "违章查询");
                            startActivity(intent1);
                        } else {
                            showProgressDialog();
                            // This payload is sent as plain JSON rather than through AES.encode.
                            // The empty car fields ask for the cars already saved for this token.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("userToken", UserInfoManager.getUser(getContext()).getUserToken());
                                json.put("carNo", "");
                                json.put("engineNo", "");
                                json.put("classNo", "");
                                String s = json.toString();
                                HttpProxy mHttpProxy = new HttpProxy();
                                mHttpProxy.makePost(HomePageActivitieFragment.this, s, "http://api.servicehub.example:8062/web/query/wzCars", 3);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 3:
                        MyBuriedPoint.setBuriedPoint("重名查询");
                        Intent intent7 = new Intent();
                        intent7.setClass(getContext(), SameNameSerachActivity.class);
                        intent7.putExtra("mURL", "http://api.servicehub.example:8062/web/citybao/dali/name/index.html");
                        intent7.putExtra("mTitle", "重名查询");
                        startActivity(intent7);
                        break;
                    case 4:
                        MyBuriedPoint.setBuriedPoint("意见反馈");
                        Intent intent11 = new Intent();
                        intent11.setClass(getContext(), FeedBackActivity.class);
                        startActivity(intent11);
                        break;
                    case 5:
                        // Positions 5 and 6 only show a toast and open nothing.
                        Toast.makeText(getContext(), "该功能暂未开放，敬请期待", Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        Toast.makeText(getContext(), "该功能暂未开放，敬请期待", Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        // Posts the string "2" on the default EventBus. Whatever subscribes to
                        // String events decides what that means.
                        EventBus.getDefault().post("2");
                        break;
                }
            }
        });
        // Two parallel lists, where index i of type belongs to index i of list: 0 is header1 with
        // HEADER_ONE (1) and 1 is header2 with HEADER_TWO (2). getHeaderViewByType depends on each
        // type being its index plus one.
        ArrayList<View> list = new ArrayList<>();
        ArrayList<Integer> type = new ArrayList<>();
        type.add(HomePageAdapter.HEADER_ONE);
        type.add(HomePageAdapter.HEADER_TWO);
        list.add(header1);
        list.add(header2);
        mAdapter.setmHeaderViews(list);
        mAdapter.setsHeaderTypes(type);
    }

    /**
     * 根据启动 Intent 中的 moduleId 跳转到对应页面
     */
    private void HtmlOpenApp() {
        // With no moduleId extra, or an id that is not one of the three below, nothing happens.
        // When an id matches, the url extra must be present, since it is URL-decoded with the
        // platform's default charset.
        String moduleId = getActivity().getIntent().getStringExtra("moduleId");
        if (moduleId != null) {
            if (moduleId.equals("1A630A66986B90646F0BC0104A89FBF7")) {
                Intent i = new Intent();
                i.setClass(getContext(), VoteHtmlActivity.class);
                Log.v(TAG, "mURL==" + URLDecoder.decode(getActivity().getIntent().getStringExtra("url")));
                // Appends an empty userToken parameter with '&', which presumes the decoded URL
                // already carries a query string.
                i.putExtra("mURL", URLDecoder.decode(getActivity().getIntent().getStringExtra("url")) + "&userToken=");
                i.putExtra("mTitle", "投票");
                i.putExtra("myjoin", "我的参与");
                startActivity(i);
            } else if (moduleId.equals("412074EA9CEFA5CB198C9EE0FBB65F64")) {
                Intent ii = new Intent();
                ii.setClass(getContext(), NewsDetailsActivity.class);
                ii.putExtra("mURL", URLDecoder.decode(getActivity().getIntent().getStringExtra("url")));
                ii.putExtra("mTitle", "本地新闻");
                startActivity(ii);
            } else if (moduleId.equals("535C195606F8FAE94EB0BA23C1AC6309")) {
                Intent i3 = new Intent();
                i3.setClass(getContext(), GovAffairsDetailsActivity.class);
                i3.putExtra("mURL", URLDecoder.decode(getActivity().getIntent().getStringExtra("url")));
                i3.putExtra("mTitle", "政务新闻");
                startActivity(i3);
            }
        }
    }


    /**
     * Every branch hides the progress dialog first. The codes map to: 0 weather, 1 news list, 2
     * version info, 3 violation cars, 4 notice count, 5 news detail, 6 adverts, 7 elections. An
     * errCode of 0 means success, and other codes usually toast errMsg.
     */
    @Override
    public void success(String s, int action) {
        if (action == 0) {
            hideProgressDialog();
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("errCode") == 0) {
                    // An empty data string is skipped without an error, so the weather views keep
                    // their previous values.
                    if (!j.getString("data").isEmpty()) {
                        String str = AES.decode(j.getString("data"));
                        JSONObject jsonObject = new JSONObject(str);
                        JSONObject j1 = jsonObject.getJSONObject("realtime");
                        JSONObject j2 = j1.getJSONObject("weather");
                        ic_wendu.setText(j2.getString("temperature") + "℃");
                        // The img code must be a decimal string. setWeatherImage leaves the icon
                        // untouched for codes it has no case for.
                        setWeatherImage(Integer.valueOf(j2.getString("img")));
                    }
                } else {
                    Toast.makeText(getContext(), j.getString("errMsg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (action == 1) {
            hideProgressDialog();
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("errCode") == 0) {
                    Log.v(TAG, "解密前==》" + j.getString("data"));
                    String str = AES.decode(j.getString("data"));
                    Log.v(TAG, "解密后======》" + str);
                    JSONArray al = new JSONArray(str);
                    Gson g = new Gson();
                    // An empty array keeps the cached news. Otherwise the table is wiped and
                    // refilled in reply order, so table and newsList always end up with the same
                    // rows; for example, a 10-item reply leaves 10 rows in each.
                    if (al.length() > 0) {
                        newsListBeanDao.deleteAll();
                        if (newsList.size() > 0) {
                            newsList.clear();
                        }
                        for (int i = 0; i < al.length(); i++) {
                            NewsListBean bean = g.fromJson(al.get(i).toString(), NewsListBean.class);
                            newsListBeanDao.insert(bean);
                            newsList.add(bean);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getContext(), j.getString("errMsg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after every action-1 reply, whether it was an error code, a parse failure or a
            // success, so the pull indicator always stops.
            iRecyclerView.refreshComplete();

        } else if (action == 2) {
            hideProgressDialog();
            Log.v(TAG, "2原始数据==》" + s);
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("errCode") == 0) {
                    if (!j.getString("data").isEmpty()) {
                        String str = AES.decode(j.getString("data"));
                        Log.v(TAG, "======》" + str);
                        JSONObject mJson = new JSONObject(str);
                        int mApkLowestNo = mJson.getInt("apkLowestNo");
                        int mpkNo = mJson.getInt("apkNo");
                        // Both numbers are compared with the installed versionCode in
                        // checkVersion.
                        checkVersion(mApkLowestNo, mpkNo);
                    }
                } else {
                    Toast.makeText(getContext(), j.getString("errMsg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 3) {
            hideProgressDialog();
            Log.v(TAG, "3原始数据===》》3");
            try {
                JSONObject j = new JSONObject(s);
                // errCode 0 means cars are already saved, so the list page opens; 40086 opens the
                // entry page. Any other code only hides the dialog and opens nothing.
                if (j.getInt("errCode") == 0) {
                    hasWeizhang = true;
                    Intent i = new Intent();
                    i.setClass(getContext(), IllegaActicity.class);
                    i.putExtra("mURL", "http://api.servicehub.example:8062/web/csb/weizhang/list.html?userToken=" + UserInfoManager.getUser(getContext()).getUserToken());
                    i.putExtra("mTitle", "违章查询");
                    startActivity(i);
                } else if (j.getInt("errCode") == 40086) {
                    hasWeizhang = false;
                    Intent i = new Intent();
                    i.setClass(getContext(), IllegaActicity.class);
                    i.putExtra("mURL", "http://api.servicehub.example:8062/web/csb/weizhang/index.html?userToken=" + UserInfoManager.getUser(getContext()).getUserToken());
                    i.putExtra("mTitle", "违章查询");
                    startActivity(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 4) {
            hideProgressDialog();
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("errCode") == 0) {
                    if (!j.getString("data").isEmpty()) {
                        String str = AES.decode(j.getString("data"));
                        Log.v(TAG, "====1==》" + str);
                        JSONObject j2 = new JSONObject(str);
                        j2.getInt("num");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 5) {
            hideProgressDialog();
            // The news-detail reply is only logged; the detail screen has already been started by
            // the row click.
            Log.v(TAG, "加密后==>" + s);
        } else if (action == 6) {
            hideProgressDialog();
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("errCode") == 0) {
                    Log.v(TAG, j.getString("data").isEmpty() + "解密前====");
                    String str = AES.decode(j.getString("data"));
                    Log.v(TAG, "轮播页解密后===》》》》" + str);
                    JSONArray nn = new JSONArray(str);
                    // Counts the advert entries before the list is rebuilt.
                    imgCount = nn.length();
                    // 创建 数据源
                    if (this.list != null && this.list.size() > 0) {
                        this.list.clear();
                    } else {
                        this.list = new ArrayList<>();
                    }
                    for (int i = 0; i < nn.length(); i++) {
                        MainAdvertBean bean = new MainAdvertBean();
                        // Each element must be a JSON object holding the advertLogo, advertTitle
                        // and advertUrl strings; a non-object element fails this cast.
                        JSONObject ss = (JSONObject) nn.opt(i);
                        advertLogo = ss.getString("advertLogo");
                        Log.v(TAG, "advertLogo==" + advertLogo);
                        advertTitle = ss.getString("advertTitle");
                        Log.v(TAG, "advertTitle==" + advertTitle);
                        advertUrl = ss.getString("advertUrl");
                        Log.v(TAG, "advertUrl==" + advertUrl);
                        // The fields advertLogo, advertTitle and advertUrl are overwritten on each
                        // pass, so after the loop they hold the last advert.
                        bean.setAdvertLogo(advertLogo);
                        bean.setAdvertTitle(advertTitle);
                        bean.setAdvertUrl(advertUrl);
                        list.add(bean);
                    }
                    // Runs only after list is fully rebuilt, because init reads it both for the
                    // images and in the click handler.
                    init();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 7) {
            hideProgressDialog();
            try {
                // A fresh HomeBean is made on every reply, so stale elections are not carried
                // over. The data field is parsed directly as JSON without AES.decode.
                homeBean = new HomeBean();
                JSONObject j = new JSONObject(s);
                if (j.getInt("errCode") == 0) {
                    Log.v("yjq", "解密前==》" + j.getString("data"));
                    JSONObject jsonObject = new JSONObject(j.getString("data"));
                    if (jsonObject.has("curElect")) {
                        JSONObject curElect = jsonObject.getJSONObject("curElect");
                        Gson gson = new Gson();
                        BeautyDaliHomeBeanItem item = gson.fromJson(curElect.toString(), BeautyDaliHomeBeanItem.class);
                        homeBean.setCurElect(item);
                    }
                    if (jsonObject.has("pastElects")) {
                        if (jsonObject.getJSONArray("pastElects").length() > 0) {
                            JSONArray pastElects = jsonObject.getJSONArray("pastElects");
                            Gson gson = new Gson();
                            ArrayList<BeautyDaliHomeBeanItem> list = new ArrayList<BeautyDaliHomeBeanItem>();
                            for (int i = 0; i < pastElects.length(); i++) {
                                BeautyDaliHomeBeanItem item = gson.fromJson(pastElects.get(i).toString(), BeautyDaliHomeBeanItem.class);
                                list.add(item);
                            }
                            homeBean.setPastElects(list);
                            // The return skips the reset below, so the flag stays true only on
                            // this path. For example, a pastElects array of 3 items gives a list
                            // of 3 and sets the flag to true. A missing or empty array, a non-zero
                            // errCode or a parse error all fall through to false.
                            hasPastElects = true;
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                // On a parse error the user sees a toast, and hasPastElects still ends up false
                // after the catch.
                Toast.makeText(getContext(), "网络不给力，稍后再试", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            hasPastElects = false;
        }

    }

    @Override
    public void failed(String s, int action) {
        hideProgressDialog();
        switch (action) {
            case 1:
                iRecyclerView.refreshComplete();
                if (newsCount <= 0) {
                    //创建视图
                    View mErrorV = View.inflate(getContext(), R.layout.html_error, null);
                    Button mTryAgainB = (Button) mErrorV.findViewById(R.id.mTryAgainB);
                    RelativeLayout mErrorRL = (RelativeLayout) mErrorV.findViewById(R.id.mErrorRL);
                    mErrorRL.setVisibility(View.VISIBLE);
                    mTryAgainB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getNews();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面统计
        MobclickAgent.onPageStart("HomePageActivitieFragment");
        MobclickAgent.onResume(getContext());
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
        }
        if (UserInfoManager.getUser(getContext()) == null) {
            // LoginActivity is started on top without finishing this screen, so the requests below
            // are still sent.
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
        getNews();
        getWeather();
        getAdvertList();
        if (mBanner != null) {
            mBanner.startAutoScroll();
        }
        // The election request reads the token, so it is sent only when a user and a token both
        // exist.
        if (UserInfoManager.getUser(getContext()) != null) {
            if (UserInfoManager.getUser(getContext()).getUserToken() != null) {
                getBeautyDaliData();
            }
        }
    }

    /**
     * Starts the permission screen through the host activity with REQUEST_CODE, so its result
     * arrives with that code.
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(getActivity(), REQUEST_CODE, PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            getActivity().finish();
        }
    }

    /**
     * Sends plain JSON containing the region, app id and token, with action 7. The caller must
     * make sure a user is stored, because the token is read without a null check.
     */
    public void getBeautyDaliData() {
        showProgressDialog();
        JSONObject json = new JSONObject();
        try {
            json.put("regionCode", Config.REGION_CODE);
            json.put("appId", Config.APPID);
            json.put("userToken", UserInfoManager.getUser(getContext()).getUserToken());
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(this, json.toString(), "http://www.servicehub.example:3000/elect/getList", 7);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking download and decode; Android rejects network access on the main thread, so this has
     * to be called from a worker thread. It returns null on an IOException, and also when the
     * stream cannot be decoded.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap;
        try {
            Log.e("src", src);
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            Log.e("Bitmap", "returned");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Compares the installed versionCode with two bounds. For example, with lowest 6 and latest 8:
     * installed 5 gets the forced dialog, installed 7 gets the optional one, and installed 8 or
     * higher sees nothing.
     */
    private void checkVersion(int mApkLowestNo, int mpkNo) {
        //获取包管理者
        PackageManager manager = getContext().getPackageManager();
        //获取包信息
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.v(TAG, "当前版本号" + info.versionCode);
        if (info.versionCode < mApkLowestNo) {
            // This dialog cannot be cancelled, and choosing cancel finishes the host activity, so
            // an app below the lowest version cannot be used.
            new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK).setTitle("版本升级").setMessage("当前版本过低需要升级").setCancelable(false).setPositiveButton("升级", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.v("OSSDownLoad", "强制更新.");
                    File file = Environment.getExternalStoragePublicDirectory("CitibaoBase");
                    // File.delete only removes a file or an empty directory. mkdirs returns false
                    // when the directory already exists, so the log line below can appear even
                    // though the directory is there.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!file.mkdirs()) {
                        Log.e("OSSDownLoad", "Directory not created");
                    }
                    Log.e(TAG, file.getAbsolutePath());
                    // A horizontal progress dialog that mHandler advances with what==1 messages
                    // and closes at 100.
                    progress = new ProgressDialog(getContext());
                    progress.setMessage("下载中");
                    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progress.show();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                    Log.v("OSSDownLoad", "取消更新");
                }
            }).show();
        } else if (info.versionCode < mpkNo) {
            // Optional update: cancelling only logs, and unlike the forced path the existing
            // directory is not deleted first.
            new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK).setTitle("版本升级").setMessage("当前版本过低需要升级").setCancelable(false).setPositiveButton("升级", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.v("OSSDownLoad", "强制更新.");
                    File file = Environment.getExternalStoragePublicDirectory("CitibaoBase");
                    if (!file.mkdirs()) {
                        Log.e("OSSDownLoad", "Directory not created");
                    }
                    Log.e(TAG, file.getAbsolutePath());
                    progress = new ProgressDialog(getContext());
                    progress.setMessage("下载中");
                    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progress.show();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.v("OSSDownLoad", "取消更新");
                }
            }).show();
        }
    }

    /**
     * Maps the weather code to the drawable of the same number. Only 0 to 20, 29, 30 and 53 have
     * cases; any other code leaves the previous background in place.
     */
    void setWeatherImage(int n) {
        switch (n) {
            case 0:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d0));
                break;
            case 1:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d1));
                break;
            case 2:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d2));
                break;
            case 3:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d3));
                break;
            case 4:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d4));
                break;
            case 5:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d5));
                break;
            case 6:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d6));
                break;
            case 7:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d7));
                break;
            case 8:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d8));
                break;
            case 9:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d9));
                break;
            case 10:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d10));
                break;
            case 11:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d11));
                break;
            case 12:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d12));
                break;
            case 13:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d13));
                break;
            case 14:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d14));
                break;
            case 15:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d15));
                break;
            case 16:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d16));
                break;
            case 17:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d17));
                break;
            case 18:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d18));
                break;
            case 19:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d19));
                break;
            case 20:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d20));
                break;
            case 29:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d29));
                break;
            case 30:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d30));
                break;
            case 53:
                iv_weathe.setBackground(getResources().getDrawable(R.mipmap.d53));
                break;
        }
    }

    /**
     * 轮播页
     */
    private void getAdvertList() {
        // Sends the encrypted app id with action 6, whose reply rebuilds list and restarts the
        // banner through init.
        showProgressDialog();
        JSONObject json = new JSONObject();
        try {
            json.put("appId", Config.APPID);
            Log.v(TAG, "加密前==>" + json.toString());
            String s = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + s);
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(this, s, "http://api.servicehub.example:8062/web/advert/getAdvertList", 6);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 首页本人信息提醒消息数量
     */
    void getRemindMessageCount() {
        // Sends the encrypted token with action 4 only when a user is stored.
        showProgressDialog();
        JSONObject json = new JSONObject();
        if (UserInfoManager.getUser(getContext()) != null) {
            try {
                json.put("userToken", UserInfoManager.getUser(getContext()).getUserToken());
                String s = AES.encode(json.toString());
                Log.v(TAG, "加密后=1=>" + s);
                HttpProxy mHttpProxy = new HttpProxy();
                mHttpProxy.makePost(this, s, "http://api.servicehub.example:8062/web/userNotice/getUserNoticeCount", 4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the greenDAO database each time and refreshes the newsListBeanDao field that the
     * action-1 reply writes through. That field must be set by an earlier getNews before a
     * pull-refresh reply arrives. Cached rows are shown first, then a fresh list is requested.
     */
    void getNews() {
        showProgressDialog();
        // greenDAO's DevOpenHelper drops and recreates every table when the schema version
        // changes, so cached news does not survive a schema upgrade.
        helper = new DaoMaster.DevOpenHelper(getContext(), "NewsListBean", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        newsListBeanDao = daoSession.getNewsListBeanDao();
        QueryBuilder<NewsListBean> qb = newsListBeanDao.queryBuilder();
        List<NewsListBean> newsListBeans = qb.list();
        // Records the cache size before any network reply, so failed can tell whether an empty
        // screen needs a retry view.
        newsCount = newsListBeans.size();
        if (newsListBeans.size() > 0) {
            if (newsList.size() > 0) {
                newsList.clear();
            }
            for (int i = 0; i < newsListBeans.size(); i++) {
                newsList.add(newsListBeans.get(i));
            }
            // Notifies only when the cache had rows; otherwise the adapter keeps showing whatever
            // newsList held.
            mAdapter.notifyDataSetChanged();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("regionCode", Config.REGION_CODE);
            json.put("newsType", "16");
            json.put("pageIndex", "1");
            json.put("appId", Config.APPID);
            Log.v(TAG, "加密前==>" + json.toString());
            String s = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + s);
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(this, s, "http://api.servicehub.example:8062/web/appnews/getnewslist", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void getWeather() {
        // Sends the encrypted fixed city name with action 0, whose reply fills the temperature
        // text and the icon.
        showProgressDialog();
        JSONObject json = new JSONObject();
        try {
            json.put("cityName", "大理");
            String s = AES.encode(json.toString());
            Log.v(TAG, "天气======加密后》》=========" + s);
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(this, s, "http://api.servicehub.example:8062/web/query/weather", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        // Stops the banner and page timing here, and stops the banner again in onStop, so it is
        // idle whichever of the two callbacks runs.
        super.onPause();
        // 页面时长统计
        MobclickAgent.onPageEnd("HomePageActivitieFragment");
        MobclickAgent.onPause(getContext());
        if (mBanner != null) {
            mBanner.stopAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBanner != null) {
            mBanner.stopAutoScroll();
        }
    }

    /**
     * Builds the banner image list from the advert logos in list order. The banner's click
     * position is one-based, so position 1 opens list.get(0).
     */
    public void init() {
        List<String> advertURL = new ArrayList<>();
        for (MainAdvertBean bean : list) {
            advertURL.add(bean.getAdvertLogo());
        }
        mBanner.setOnBannerClickListener(new AdBanner.OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                MainAdvertBean advertBean = list.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(getContext(), MyBaseHtmlActivity.class);
                intent.putExtra("mTitle", advertBean.getAdvertTitle());
                // Reads the stored user without a null check, so a banner tap needs someone logged
                // in.
                intent.putExtra("mURL", advertBean.getAdvertUrl() + "?" + "userToken=" + UserInfoManager.getUser(getContext()).getUserToken() + "&appId=" + UserInfoManager.getUser(getContext()).getAppId());
                startActivity(intent);
            }
        });
        // The images must be set before start so the banner begins with the current advert list.
        mBanner.setImages(advertURL).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Moves the pager to currPage whenever any message arrives; the message's content is
            // not read.
            viewPager.setCurrentItem(currPage);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoujindali:
                Intent intent = new Intent();
                intent.setClass(getContext(), IntoDaliHtmlActivity.class);
                intent.putExtra("mTitle", "走进大理");
                // Reads the user's token without a check, so this tap needs a stored user.
                intent.putExtra("mURL", "http://www.servicehub.example:3000/web/dali/intodali/index.html?userToken=" + UserInfoManager.getUser(getContext()).getUserToken());
                startActivity(intent);
                break;
            case R.id.citizencard:
                Intent i = new Intent();
                i.setClass(getContext(), SmartCardPassActivity.class);
                startActivity(i);
                break;
            case R.id.beautydali:
                // A true flag opens the native election screen with the serialized homeBean from
                // the last action-7 reply. Otherwise the web detail screen opens with type 3.
                if (hasPastElects == true) {
                    MyBuriedPoint.setBuriedPoint("最美大理");
                    Intent intent8 = new Intent();
                    intent8.setClass(getContext(), BeautyDaliActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homebean", homeBean);
                    intent8.putExtras(bundle);
                    startActivity(intent8);
                } else {
                    MyBuriedPoint.setBuriedPoint("最美大理");
                    Intent intent8 = new Intent();
                    intent8.setClass(getContext(), DetailHtmlActivity.class);
                    intent8.putExtra("type", 3);
                    startActivity(intent8);
                }
                break;
        }
    }

    /**
     * Inner adapter that reads the fragment's newsList and image options and starts activities
     * through the fragment. Positions below the header count show header views; any later position
     * p shows newsList at index p minus the header count.
     */
    class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.ViewHolder> {
        /**
         * Header view types must differ from TYPE_NORMAL (0) and must equal their index in the
         * header list plus one, because getHeaderViewByType relies on that.
         */
        public static final int HEADER_ONE = 1;
        public static final int HEADER_TWO = 2;
        public Context mContext;
        private ArrayList<View> mHeaderViews = new ArrayList<>();
        private List<Integer> sHeaderTypes = new ArrayList<>();
        public static final int TYPE_NORMAL = 0;//普通类型

        public HomePageAdapter(Context context) {
            this.mContext = context;
        }

        public boolean isHeader(int position) {
            return position < mHeaderViews.size();
        }

        public void setmHeaderViews(ArrayList<View> mHeaderViews) {
            this.mHeaderViews = mHeaderViews;
        }

        public void setsHeaderTypes(List<Integer> sHeaderTypes) {
            this.sHeaderTypes = sHeaderTypes;
        }


        @Override
        public int getItemViewType(int position) {
            // For example, position 1 returns sHeaderTypes.get(1), which is 2, while position 5
            // returns TYPE_NORMAL.
            return mHeaderViews != null && mHeaderViews.size() > 0 && isHeader(position)
                    ? sHeaderTypes.get(position)
                    : TYPE_NORMAL;
        }

        public int getHeaderCount() {
            return mHeaderViews.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            ViewHolder holder = null;
            // A header type reuses its single pre-inflated View as the holder's item view instead
            // of inflating a new one.
            if (mHeaderViews != null && sHeaderTypes.contains(viewType)) {
                holder = new ViewHolder(getHeaderViewByType(viewType));
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item1, viewGroup, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Header rows are skipped because their content is set up in initView. With 2 headers,
            // position 5 binds newsList index 3.
            if (!isHeader(position)) {
                int adjPosition = position - getHeaderCount();
                // getItemCount sizes the list from newsList, so adjPosition stays in range
                // whenever this guard passes.
                if (newsList.size() > 0) {
                    final NewsListBean bean = newsList.get(adjPosition);
                    //新闻数组
                    viewHolder.mTimeTV.setText(bean.getCreate_time());
                    viewHolder.tvTitle.setText(bean.getMain_title());
                    ImageLoader.getInstance().displayImage(bean.getLogo(), viewHolder.ivNewsImg, newsImageOptions);
                    //热点新闻
                    if (Integer.valueOf(bean.getLevel()) == 1) {
                        viewHolder.tvHotNews.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tvHotNews.setVisibility(View.GONE);
                    }
                    //置顶新闻
                    if (Integer.valueOf(bean.getLevel()) == 3) {
                        viewHolder.tvTopNews.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tvTopNews.setVisibility(View.GONE);
                    }
                    viewHolder.mReadTV.setText(bean.getView_num());
                    // The listener is replaced on each bind, and it captures this row's final
                    // bean.
                    viewHolder.mNewsRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, NewsDetailsActivity.class);
                            intent.putExtra("mURL", bean.getUrl());
                            intent.putExtra("MainTitle", bean.getMain_title());
                            intent.putExtra("newsText", bean.getMini_title());
                            intent.putExtra("logoImage", bean.getLogo());
                            intent.putExtra("newsId", bean.getPkid());
                            intent.putExtra("mTitle", "本地新闻");
                            // Sends a plain JSON detail request (action 5), whose reply is only
                            // logged, and starts the detail screen without waiting for that reply.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("regionCode", Config.REGION_CODE);
                                json.put("newsId", bean.getPkid());
                                json.put("appId", Config.APPID);
                                Log.v("yjq", "加密前==>" + json.toString());
                                String s = json.toString();
                                Log.v("yjq", "加密后==>" + s);
                                HttpProxy mHttpProxy = new HttpProxy();
                                mHttpProxy.makePost(HomePageActivitieFragment.this, s, "http://api.servicehub.example:8062/web/appnews/getnewsDetail", 5);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                        }
                    });

                }
            }
        }

        @Override
        public int getItemCount() {
            // For example, 2 headers and 10 news rows give 12 items.
            return mHeaderViews == null ? newsList.size() : newsList.size() + getHeaderCount();
        }


        /**
         * Looks up the news row's views. For a header view these lookups find nothing, and header
         * rows never read them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout mNewsRl;
            TextView mTimeTV;
            TextView tvTitle;
            ImageView ivNewsImg;
            ImageView tvHotNews;
            ImageView tvTopNews;
            TextView mReadTV;

            public ViewHolder(View view) {
                super(view);
                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                ivNewsImg = (ImageView) view.findViewById(R.id.ivNewsImg);
                tvHotNews = (ImageView) view.findViewById(R.id.tvHotNews);
                tvTopNews = (ImageView) view.findViewById(R.id.tvTopNews);
                mReadTV = (TextView) view.findViewById(R.id.mReadTV);
                mTimeTV = (TextView) view.findViewById(R.id.mTimeTV);
                mNewsRl = (RelativeLayout) view.findViewById(R.id.news_list_rl);
            }
        }

        private boolean isHeaderType(int itemViewType) {
            // A type counts as a header only while header views exist and the type is one of the
            // registered header types.
            return mHeaderViews.size() > 0 && sHeaderTypes.contains(itemViewType);
        }

        private View getHeaderViewByType(int itemViewType) {
            // 通过viewType区别positon, 使其与 RecyclerAdapter 中的 viewType 相统一
            int adjustPosition = itemViewType + TYPE_NORMAL - 1;
            if (!isHeaderType(itemViewType)) {
                return null;
            }
            return mHeaderViews.get(adjustPosition);
        }


    }


    /**
     * Pager adapter that shows the prepared ImageViews in imageSource as pages. Its page count
     * comes from images, so both arrays must have the same length, and a tap on page i opens
     * advert i from list.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            System.out.println("getCount");
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            System.out.println("isViewFromObject");
            // instantiateItem returns the page view itself, so identity comparison is enough here.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default returns POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild
            // pages that already exist.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            System.out.println("destroyItem==" + position);
            // Removes the same view that instantiateItem added for this position.
            container.removeView(imageSource.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(imageSource.get(position));
            System.out.println("instantiateItem===" + position + "====" + container.getChildCount());
            imageSource.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("aaa", position + "<==");
                    // The pager index is zero-based, unlike the banner's one-based click position,
                    // so list.get(position) is used directly.
                    MainAdvertBean advertBean = list.get(position);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), MyBaseHtmlActivity.class);
                    intent.putExtra("mTitle", advertBean.getAdvertTitle());
                    Log.v(TAG, "轮播页URL=====" + advertBean.getAdvertUrl());
                    intent.putExtra("mURL", advertBean.getAdvertUrl() + "?" + "userToken=" + UserInfoManager.getUser(getContext()).getUserToken() + "&appId=" + UserInfoManager.getUser(getContext()).getAppId());
                    startActivity(intent);
                }
            });
            return imageSource.get(position);
        }
    }
}
