/*
 * Builds a home screen with a pull-to-refresh news list, a toolbar showing the city name and
 * weather, four shortcut text views, and two header rows: a shortcut grid and an advert banner.
 * Taps and data loads go to a HomePagePresenter, which answers through the contract callbacks such
 * as addHomePageNewsList, setWeatherDate and setRefreshHeaderConfig. onCreateView binds the views
 * and creates the presenter. onViewCreated then wires listeners, the adapter and permission
 * requests, and onResume loads data only on first creation or when the selectCity preference asks
 * for a refresh. The inner adapter reads the fragment's newsList directly, and mPage tracks which
 * page the presenter should fetch next.
 */
package com.miletra.standard.homepage;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.MainGridView;
import com.miletra.citybaobase.beautydali.banner.AdBanner;
import com.miletra.citybaobase.commoncomponents.RecyclerViewRefresh.IRecyclerView;
import com.miletra.standard.affairs.bean.AffairsNewsBean;
import com.miletra.standard.homepage.adapter.MainGridAdapter;
import com.miletra.standard.homepage.bean.MainAdvertBean;
import com.miletra.standard.homepage.contract.HomePageContract;
import com.miletra.standard.homepage.model.HomePageConfigModel;
import com.miletra.standard.homepage.presenter.HomePageItemType;
import com.miletra.standard.homepage.presenter.HomePagePresenter;
import com.miletra.standard.switchcity.model.CityDataModel;
import com.miletra.standard.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements View.OnClickListener, HomePageContract.View {
    /**
     * ButterKnife fills these fields in onCreateView, so they must not be read before the view is
     * created.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.city_name)
    TextView mCityName;
    @BindView(R.id.ic_weather)
    LinearLayout ic_weather;
    @BindView(R.id.iv_weather)
    ImageView iv_weathe;
    @BindView(R.id.ic_wendu)
    TextView ic_wendu;
    @BindView(R.id.recyclerview)
    IRecyclerView iRecyclerView;

    @BindView(R.id.tv_one)
    TextView textviewOne;
    @BindView(R.id.tv_two)
    TextView textviewTwo;
    @BindView(R.id.tv_three)
    TextView textviewThree;
    @BindView(R.id.tv_four)
    TextView textviewFour;

    /**
     * Lives in the second header row and is looked up in initView, so it is null until initView
     * has run.
     */
    private AdBanner mBanner;
    private HomePageContract.Presenter mPresenter;
    private HomePageAdapter mAdapter;
    private MainGridAdapter mGridAdapter;

    /**
     * Shared with the inner adapter, which reads it directly; a refresh clears it and later pages
     * append to it.
     */
    private ArrayList<AffairsNewsBean.RowsBean> newsList = new ArrayList<AffairsNewsBean.RowsBean>();
    /**
     * Request codes tell the permission callbacks apart in onRequestPermissionsResult; each value
     * must stay distinct.
     */
    private static final int CAMERA_CODE = 1;
    private static final int LOCATION_CODE = 2;
    private static final int READ_PHONE_STATE_CODE = 3;
    private static final int CODE_READ_PERMISSION = 4;

    /**
     * Set true on every onCreateView so the next onResume does a full load even when the
     * needRefresh preference is false, then cleared there.
     */
    private boolean isFirstCreated = false;
    private MainGridView gridview;

    private String DEVICE_ID;
    /**
     * Next news page to request; it starts at 1, a refresh resets it to 1, and each successful
     * load increments it.
     */
    private int mPage = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_activity_layout, container, false);
        // Binding must come before the presenter and listeners are created, because they use the
        // bound views.
        ButterKnife.bind(this, view);
        mPresenter = new HomePagePresenter(this, getActivity());
        isFirstCreated = true;
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These presenter calls run once per view creation, before any listener is attached.
        mPresenter.htmlOpenApp();
        mPresenter.buryPoint();

        mCityName.setOnClickListener(this);
        ic_weather.setOnClickListener(this);

        textviewOne.setOnClickListener(this);
        textviewTwo.setOnClickListener(this);
        textviewThree.setOnClickListener(this);
        textviewFour.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//可以设置为横向，此处我设置的是竖向排列
        iRecyclerView.setLayoutManager(layoutManager);
        iRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        iRecyclerView.setPullToRefreshEnabled(true);
        iRecyclerView.setLoadingListener(new IRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes addHomePageNewsList clear the old rows when the
                // response arrives, and setNoMore(false) re-enables loading more after a previous
                // end-of-list.
                mPage = 1;
                if (iRecyclerView != null) {
                    iRecyclerView.setNoMore(false);
                }
                mPresenter.getNews(mPage);
            }

            @Override
            public void onLoadMore() {
                // Load more reuses mPage, which already points past the last loaded page because
                // addHomePageNewsList incremented it.
                mPresenter.getNews(mPage);
            }
        });
        mAdapter = new HomePageAdapter(getContext());
        // Header views must be handed to the adapter before setAdapter, so the first layout pass
        // already counts the two header rows.
        initView(iRecyclerView);
        iRecyclerView.setAdapter(mAdapter);

        //访问权限
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // This request uses the fragment's own requestPermissions; without the permission, no
            // device id is read and uniqueLogin is not called on this pass.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_CODE);
        } else {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // The device id feeds straight into the presenter's unique login call.
            DEVICE_ID = tm.getDeviceId();
            mPresenter.uniqueLogin(DEVICE_ID);
        }
        checkVersionInfo();
        // The banner is configured here only when the cached advert list is non-empty;
        // setRefreshHeaderConfig updates it later when new config arrives.
        final ArrayList<MainAdvertBean> mainAdvertConfig = HomePageConfigModel.getInstance(getContext()).getMainAdvertConfig();
        if (mainAdvertConfig != null && !mainAdvertConfig.isEmpty()) {
            initAdvertBanner(mainAdvertConfig);
        }
        mPresenter.initHeaderItem(textviewOne, textviewTwo, textviewThree, textviewFour);

        // Runtime permission checks apply only from Android M upward; on older versions neither
        // the location lookup nor the storage request happens here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_CODE);
            } else {
                // With location already granted, the presenter checks the city against the stored
                // region name; on success it calls back checkCityByLocationSuccess.
                mPresenter.checkCityByLocation(CityDataModel.getInstance(getContext()).getCityName(CommonConstant.NEWSTYPE.REGION_ID));
            }

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_READ_PERMISSION);
            }
        }

    }

    /**
     * Fills the fourth header text from the header_four format string, using the stored city name
     * for the current region. When no name is stored, it falls back to
     * CommonConstant.URL.CITY_NAME and leaves the toolbar title unchanged. Otherwise it also sets
     * the toolbar title to the name plus a fixed suffix.
     */
    private void initCity() {
        String cityName = CityDataModel.getInstance(getContext()).getCityName(CommonConstant.NEWSTYPE.REGION_ID);
        if (cityName == null) {
            String four = this.getResources().getString(R.string.header_four);
            String s = String.format(four, CommonConstant.URL.CITY_NAME);
            textviewFour.setText(s);
        } else {
            mCityName.setText(cityName + "城市云");
            String four = this.getResources().getString(R.string.header_four);
            String s = String.format(four, cityName);
            textviewFour.setText(s);
        }
    }

    /**
     * Inflates the two header rows: row one holds the shortcut grid, row two holds the advert
     * banner. It registers them with the adapter together with their type codes, HEADER_ONE and
     * HEADER_TWO. Both lists are built in the same order, because the adapter maps a header
     * position to its type by index.
     */
    private void initView(IRecyclerView recyclerView) {
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.homepage_header_item_one, recyclerView, false);
        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.homepage_header_item_two, recyclerView, false);

        mBanner = (AdBanner) view2.findViewById(R.id.banner);
        gridview = (MainGridView) view1.findViewById(R.id.grid_view);

        mGridAdapter = new MainGridAdapter(getContext());
        gridview.setAdapter(mGridAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Maps the grid position to a presenter item code. Positions 1, 2, 4, 5 and 6 pass
                // the literal codes 7, 8, 10, 11 and 12, and any position beyond 7 does nothing.
                switch (i) {
                    case 0:
                        mPresenter.onButtonClickListener(HomePageItemType.HOME_AFFAIRS_NEWS);
                        break;
                    case 1:
                        mPresenter.onButtonClickListener(7);
                        break;
                    case 2:
                        mPresenter.onButtonClickListener(8);
                        break;
                    case 3:
                        mPresenter.onButtonClickListener(HomePageItemType.HOME_ILLEGAL_QUERY);
                        break;
                    case 4:
                        mPresenter.onButtonClickListener(10);
                        break;
                    case 5:
                        mPresenter.onButtonClickListener(11);
                        break;
                    case 6:
                        mPresenter.onButtonClickListener(12);
                        break;
                    case 7:
                        mPresenter.onButtonClickListener(HomePageItemType.HOME_MORE);
                        break;

                }
            }
        });

        ArrayList<View> list = new ArrayList<View>();
        ArrayList<Integer> type = new ArrayList<Integer>();
        type.add(HomePageAdapter.HEADER_ONE);
        type.add(HomePageAdapter.HEADER_TWO);
        list.add(view1);
        list.add(view2);
        // The two lists replace the adapter's own lists rather than being copied into them, so
        // changing them later also changes the adapter.
        mAdapter.setmHeaderViews(list);
        mAdapter.setsHeaderTypes(type);
    }


    @Override
    public void onResume() {
        super.onResume();

        // A full reload happens on the first resume after view creation, or whenever the
        // selectCity preference has needRefresh set to true; other resumes leave the list and
        // header untouched.
        boolean needRefresh = getContext().getSharedPreferences("selectCity", Context.MODE_PRIVATE).getBoolean("needRefresh", false);
        if (isFirstCreated || needRefresh) {
            mPage = 1;
            isFirstCreated = false;
            initCity();
            if (iRecyclerView != null) {
                iRecyclerView.setNoMore(false);
            }

            // Recreates the presenter if it was never built, because every step below goes through
            // it.
            if (mPresenter == null) {
                mPresenter = new HomePagePresenter(this, getActivity());
            }
            mPresenter.checkLogin();
            mPresenter.getNews(mPage);
            if (mBanner != null) {
                mBanner.startAutoScroll();
            }
            // Weather data returns through setWeatherDate.
            mPresenter.getWeatherDate();
            //获取刷新时间
            HomePageConfigModel.getInstance(getContext()).getRefreshConfig(this);
        }
    }

    /**
     * 作用:判断是否需要刷新
     */
    public boolean checkRefreshTime() {
        // Allows a refresh at most once per 30 minutes (1800 seconds), tracked in the shared
        // static CommonConstant.NEWSTYPE.REFRESH_TIME. The first call, with the time unset or
        // non-positive, stores the current time and returns true. For example, with a stored time
        // of 1000 and a current time of 2500, 1500 is under 1800, so it returns false and the
        // stored time stays. With a current time of 3000, the gap is 2000, so it stores 3000 and
        // returns true.
        boolean canRefresh = true;
        long nowTime = new Date().getTime() / 1000;
        if (CommonConstant.NEWSTYPE.REFRESH_TIME <= 0) {
            CommonConstant.NEWSTYPE.REFRESH_TIME = nowTime;

        } else if (nowTime - CommonConstant.NEWSTYPE.REFRESH_TIME < 30 * 60) {
            canRefresh = false;
        } else {
            CommonConstant.NEWSTYPE.REFRESH_TIME = nowTime;
        }
        return canRefresh;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_name:
                mPresenter.onButtonClickListener(HomePageItemType.HOME_SWITCH_CITY);
                break;
            case R.id.ic_weather:
                mPresenter.onButtonClickListener(HomePageItemType.HOME_WEATHER);
                break;
            case R.id.tv_one:
                // The first shortcut opens the camera feature only when the camera permission is
                // held. Otherwise it asks for the permission, and the CAMERA_CODE branch of
                // onRequestPermissionsResult repeats the click once the user grants it.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_CODE);
                } else {
                    mPresenter.onButtonClickListener(HomePageItemType.HOME_HEADER_TEXTVIEW_ONE);
                }
                break;
            case R.id.tv_two:
                mPresenter.onButtonClickListener(HomePageItemType.HOME_HEADER_TEXTVIEW_TWO);
                break;
            case R.id.tv_three:
                mPresenter.onButtonClickListener(HomePageItemType.HOME_HEADER_TEXTVIEW_THREE);
                break;
            case R.id.tv_four:
                mPresenter.onButtonClickListener(HomePageItemType.HOME_HEADER_TEXTVIEW_FOUR);
                break;
        }


    }

    /**
     * Called by the presenter with one page of rows. It closes both the refresh and the load-more
     * indicators, replaces the list when this is page 1, and appends for later pages. For example,
     * after a pull-to-refresh mPage is 1, so the old rows are cleared, the new ones are added, and
     * mPage becomes 2 for the next load more.
     */
    @Override
    public void addHomePageNewsList(ArrayList<AffairsNewsBean.RowsBean> list) {
        /* 下拉刷新/加载更多完成关闭刷新框 */
        if (iRecyclerView != null) {
            iRecyclerView.loadMoreComplete();
            iRecyclerView.refreshComplete();
        }
        if (mPage <= 1 && newsList.size() > 0) {
            newsList.clear();
        }
        newsList.addAll(list);

        // Refreshes the whole adapter, header rows included, because the item count may have grown
        // or shrunk.
        mAdapter.notifyDataSetChanged();
        mPage++;
    }

    /**
     * Type 0 stops both indicators and, on page 1, empties the list so stale rows do not stay.
     * Type 1 marks the end of the list so no further load more fires. Any other type only
     * refreshes the adapter.
     */
    @Override
    public void getHomePageNewsFailed(int type) {
        if (type == 0) {
            if (iRecyclerView != null) {
                iRecyclerView.refreshComplete();
                iRecyclerView.loadMoreComplete();
            }
            if (mPage == 1 && newsList.size() > 0) {
                newsList.clear();
            }
        } else if (type == 1) {
            if (iRecyclerView != null)
                iRecyclerView.setNoMore(true);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initAdvertBanner(final List<MainAdvertBean> list) {
        // Collects the logo URL of each advert in list order, so a banner slot and its bean share
        // an index.
        final List<String> advertURL = new ArrayList<String>();
        for (MainAdvertBean bean : list) {
            advertURL.add(bean.getAdvertLogo());
        }

        mBanner.setOnBannerClickListener(new AdBanner.OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // The listener subtracts one from the banner position, so position 1 maps to the
                // first bean.
                mPresenter.onBannerItemClickListener(list.get(position - 1));
            }
        });
        mBanner.setImages(advertURL)
                .start();

    }

    @Override
    public void setWeatherDate(JSONObject weatherDate) {
        try {
            // Both fields are read as strings. The img field must hold an integer, and that number
            // is used as the weather icon index.
            ic_wendu.setText(weatherDate.getString("temperature") + "℃");
            setWeatherImage(Integer.valueOf(weatherDate.getString("img")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called once the refresh config has loaded. It rebuilds the four header texts, the grid
     * contents, the city labels and the banner. The banner is updated in place with new URLs and a
     * new click listener, and only when the cached advert list is non-empty; otherwise the old
     * adverts stay.
     */
    @Override
    public void setRefreshHeaderConfig() {
        mPresenter.initHeaderItem(textviewOne, textviewTwo, textviewThree, textviewFour);
        if (mGridAdapter != null) {
            mGridAdapter.refreshSparseArray();
        }
        initCity();
        final ArrayList<MainAdvertBean> mainAdvertConfig = HomePageConfigModel.getInstance(getContext()).getMainAdvertConfig();
        if (mainAdvertConfig != null
                && !mainAdvertConfig.isEmpty()) {
            List<String> advertURL = new ArrayList<String>();
            for (MainAdvertBean bean : mainAdvertConfig) {
                advertURL.add(bean.getAdvertLogo());
            }
            mBanner.setOnBannerClickListener(new AdBanner.OnBannerClickListener() {
                @Override
                public void OnBannerClick(int position) {
                    mPresenter.onBannerItemClickListener(mainAdvertConfig.get(position - 1));
                }
            });
            mBanner.update(advertURL);
        }

    }

    /**
     * Reruns onResume directly, which reloads only when isFirstCreated is still true or the
     * needRefresh preference is set.
     */
    @Override
    public void checkCityByLocationSuccess() {
        onResume();
    }

    /**
     * Looks up the icon in the weather_icon typed array; index 53 picks the array's last entry,
     * and every other index is used as given. setBackground needs API level 16, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void setWeatherImage(int index) {
        TypedArray ta = getContext().getResources().obtainTypedArray(R.array.weather_icon);
        Drawable drawable1;
        if (index == 53) {
            drawable1 = ta.getDrawable(ta.length() - 1);
        } else {
            drawable1 = ta.getDrawable(index);
        }
        iv_weathe.setBackground(drawable1);
    }

    /**
     * 间隔五天的 时间 去拿一次版本更新
     */
    private void checkVersionInfo() {

        // Uses whole seconds since the epoch so it can be compared with the stored NOWTIME value.
        // The presenter is asked for version info when nothing is stored yet (0), or when at least
        // 432000 seconds have passed, which is 5 days of 86400 seconds each. For example, a stored
        // time of 100000 and a current time of 600000 give a gap of 500000, so the check runs.
        long now_time = new Date().getTime() / 1000;
        long mPrevioustime = 0;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("NowTime", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            mPrevioustime = sharedPreferences.getLong("NOWTIME", 0);
        }

        if (mPrevioustime == 0 && sharedPreferences != null) {
            mPresenter.checkVersionInfo();

        } else if (now_time - mPrevioustime >= 432000) {
            mPresenter.checkVersionInfo();

        }
    }

    /**
     * 时间戳 转化为yyyy-MM-dd
     */
    private String timestamp2dateFormat(long timeStamp) {
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(timeStamp);
        return sdf.format(date);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each branch reads only grantResults[0], because every request in this class asks for a
        // single permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A granted camera permission immediately carries out the shortcut tap that
                // triggered the request.
                mPresenter.onButtonClickListener(HomePageItemType.HOME_HEADER_TEXTVIEW_ONE);
                Toast.makeText(getContext(), "相机权限已打开", Toast.LENGTH_SHORT).show();
            } else {
                //拒绝
                Toast.makeText(getContext(), "权限被拒绝,需要到'设置->应用权限->相机'打开，否则你将无法使用该功能", Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == LOCATION_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //允许
                mPresenter.checkCityByLocation(CityDataModel.getInstance(getContext()).getCityName(CommonConstant.NEWSTYPE.REGION_ID));
            } else {
                //拒绝
                Toast.makeText(getContext(), "定位权限被拒绝,需要到'设置->应用权限->位置'打开，否则你将无法使用该功能", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == CODE_READ_PERMISSION) {
            // For storage, only a denial gets a response: a toast explaining where to enable the
            // permission.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //拒绝
                Toast.makeText(getContext(), "权限被拒绝,需要到'设置->应用权限->存储'打开，否则你将无法使用相关功能", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 新闻资讯列表
     */
    class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.ViewHolder> {

        /**
         * View type codes. The header codes also index mHeaderViews after subtracting HEADER_ONE,
         * so HEADER_ONE must stay 1 and HEADER_TWO must stay 2 while the headers are added in that
         * order.
         */
        public static final int TYPE_NORMAL = 0x0000;
        public static final int HEADER_ONE = 0x0001;
        public static final int HEADER_TWO = 0x0002;

        private ArrayList<View> mHeaderViews = new ArrayList<View>();
        private List<Integer> sHeaderTypes = new ArrayList<Integer>();
        public Context mContext;

        public HomePageAdapter(Context context) {
            this.mContext = context;
        }

        /**
         * A position counts as a header purely by being less than the number of header views.
         */
        public boolean isHeader(int pos) {
            return pos < mHeaderViews.size();
        }

        public void setmHeaderViews(ArrayList<View> mHeaderViews) {
            this.mHeaderViews = mHeaderViews;
        }

        public void setsHeaderTypes(List<Integer> sHeaderTypes) {
            this.sHeaderTypes = sHeaderTypes;
        }

        @Override
        public int getItemViewType(int position) {
            // With no headers, every row is a news row. Otherwise a header position returns the
            // type stored at the same index in sHeaderTypes, which must be at least as long as
            // mHeaderViews.
            return mHeaderViews == null || mHeaderViews.size() <= 0 ? TYPE_NORMAL : isHeader(position) ? sHeaderTypes.get(position) : TYPE_NORMAL;
        }

        public int getHeaderCount() {
            return mHeaderViews.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ViewHolder viewHolder;
            // A type found in sHeaderTypes reuses the header view built in initView instead of
            // inflating one, so each header view is used by a single holder.
            if (mHeaderViews != null && sHeaderTypes.contains(viewType)) {

                viewHolder = new ViewHolder(getHeaderViewByType(viewType));
            } else {
                View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item1, viewGroup, false);
                viewHolder = new ViewHolder(layout);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            // Header rows are bound once when inflated, so binding skips them.
            if (isHeader(position)) {
                return;
            }
            final int adjPosition = position - getHeaderCount();
            if (newsList.size() > 0) {
                // Reading newsList by the offset position relies on getItemCount matching newsList
                // size plus headers at the time of binding.
                final AffairsNewsBean.RowsBean bean = newsList.get(adjPosition);
                viewHolder.mTimeTV.setText(bean.getCreateTime());
                viewHolder.tvTitle.setText(bean.getNewsTitle());
                ImageUtils.LoadImageFromNet(getContext(), bean.getNewsLogo(), viewHolder.ivNewsImg);

                // News level 1 shows the hot badge and level 3 shows the top badge; any other
                // level hides both. getNewsLevelId must parse as an integer.
                if (Integer.valueOf(bean.getNewsLevelId()) == 1) {
                    viewHolder.tvHotNews.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvHotNews.setVisibility(View.GONE);
                }
                if (Integer.valueOf(bean.getNewsLevelId()) == 3) {
                    viewHolder.tvTopNews.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvTopNews.setVisibility(View.GONE);
                }
                viewHolder.mReadTV.setText("" + bean.getViewNum());

                // A tap both opens the item and reports it to the presenter's click counter, in
                // that order.
                viewHolder.mNewsRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.onNewsItemClickListener(bean);
                        mPresenter.newsItemClickCount(bean);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // Total rows are the news rows plus one per header view; for example, two headers and
            // ten rows give 12.
            return mHeaderViews == null ? newsList.size() : newsList.size() + getHeaderCount();
        }

        private boolean isHeaderType(int itemViewType) {
            return mHeaderViews.size() > 0 && sHeaderTypes.contains(itemViewType);
        }

        private View getHeaderViewByType(int itemType) {
            if (!isHeaderType(itemType)) {
                return null;
            }
            // Converts a header type to its list index: HEADER_ONE (1) plus 0 minus 1 gives 0, and
            // HEADER_TWO gives 1. A type not in sHeaderTypes returns null instead.
            return mHeaderViews.get(itemType + TYPE_NORMAL - HEADER_ONE);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            ImageView ivNewsImg;
            ImageView tvHotNews;
            ImageView tvTopNews;
            TextView mReadTV;
            TextView mTimeTV;
            RelativeLayout mNewsRl;

            /**
             * Looks up the news row widgets. For header views these lookups can find nothing,
             * which is harmless because header rows are never bound.
             */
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
    }
}
