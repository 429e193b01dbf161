/*
 * Presenter for the home screen. It turns the view's clicks into activity launches, and it hands
 * data requests to six models that are built with this presenter. The matching callback methods
 * here pass each result on to the view. It also fills in the configurable header items, routes
 * launch-intent extras to detail screens, binds the logged-in user to analytics and push, and
 * offers a city switch based on location. The switch runs locate, compare, dialog, server request,
 * then global region update and view notification. The region id and city name in CommonConstant
 * are read when URLs are built and are rewritten by a successful switch.
 */
package com.miletra.standard.homepage.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.vote.ui.VoteHtmlActivity;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.ShowActivity;
import com.miletra.citybaobase.base.BaseActivity.BaseHtmlActivity;
import com.miletra.citybaobase.base.BaseActivity.GovernmentInquiryHtmlActivity;
import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;
import com.miletra.citybaobase.base.buriedpoint.MyBuriedPoint;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.citybaobase.beautydali.tokeninvalid.CheckTokenState;
import com.miletra.citybaobase.govermentaffairs.ui.GovAffairsDetailsActivity;
import com.miletra.citybaobase.news.ui.HomeNewsActivity;
import com.miletra.citybaobase.news.ui.NewsDetailsActivity;
import com.miletra.citybaobase.services.IllegaActicity;
import com.miletra.citybaobase.setting.ui.FeedBackActivity;
import com.miletra.citybaobase.weather.WeatherHtmlActivity;
import com.miletra.standard.affairs.AffairsNewsActivity;
import com.miletra.standard.affairs.bean.AffairsNewsBean;
import com.miletra.standard.homepage.HomePageScanActivity;
import com.miletra.standard.homepage.bean.MainAdvertBean;
import com.miletra.standard.homepage.bean.MainItemBean;
import com.miletra.standard.homepage.contract.HomePageContract;
import com.miletra.standard.homepage.model.HomePageAdvertModel;
import com.miletra.standard.homepage.model.HomePageConfigModel;
import com.miletra.standard.homepage.model.HomePageNewsModel;
import com.miletra.standard.homepage.model.HomeUniqueLoginModel;
import com.miletra.standard.homepage.model.HomeVersionModel;
import com.miletra.standard.homepage.model.HomeWeatherModel;
import com.miletra.standard.homepage.model.PeccancyModel;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.standard.shakegame.view.ShakeShowActivity;
import com.miletra.standard.switchcity.SelectCityActivity;
import com.miletra.standard.switchcity.SelectCityNet;
import com.miletra.standard.switchcity.bean.SelectCityBean;
import com.miletra.standard.switchcity.model.CityDataModel;
import com.miletra.standard.utils.LogUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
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
 * Sits between HomePageContract.View and the models. It holds no data of its own, apart from the
 * view, the activity and the model instances.
 */
public class HomePagePresenter implements HomePageContract.Presenter {


    /**
     * Receives every result the presenter forwards, for example news lists, banners, weather JSON
     * and city-switch success.
     */
    private HomePageContract.View mView;
    /**
     * Used both as the Context for lookups and as the launcher for every startActivity call. It is
     * also what the location callback posts back to.
     */
    private Activity mActivity;
    private HomePageNewsModel mNewsModel;
    private HomePageAdvertModel mAdvertModel;
    private HomeWeatherModel mWeatherModel;
    private PeccancyModel mPeccancyModel;
    private HomeVersionModel mVersionModel;
    private HomeUniqueLoginModel mUniqueLogin;

    /**
     * The models are created at once, so every request method such as getNews or getAdvertList can
     * run right after construction.
     */
    public HomePagePresenter(HomePageContract.View view, Activity activity) {
        mActivity = activity;
        mView = view;
        initModel();
    }

    /**
     * Each model receives this presenter, which lets it report results through callback methods
     * such as addHomePageNewsList and initAdvertBanner.
     */
    private void initModel() {
        this.mNewsModel = new HomePageNewsModel(this);
        this.mAdvertModel = new HomePageAdvertModel(this);
        this.mWeatherModel = new HomeWeatherModel(this);
        this.mPeccancyModel = new PeccancyModel(this);
        this.mVersionModel = new HomeVersionModel(this);
        this.mUniqueLogin = new HomeUniqueLoginModel(this);
    }

    /**
     * Returns the same activity as getActivity; the two differ only in their declared type.
     */
    public Context getContext() {
        return mActivity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Maps a home-screen button index to a destination. Most cases reuse the shared Intent i,
     * while a few build their own. Indices that match no case fall to default and do nothing. Web
     * destinations get the current region id, app id or user token appended to their URL, so they
     * reflect the region chosen at click time.
     */
    @Override
    public void onButtonClickListener(int index) {
        Intent i = new Intent();
        switch (index) {
            case HomePageItemType.HOME_HEADER_TEXTVIEW_ONE:
                i.setClass(mActivity, HomePageScanActivity.class);
                mActivity.startActivity(i);
                break;
            case HomePageItemType.HOME_HEADER_TEXTVIEW_TWO:
                i.setClass(mActivity, ShakeShowActivity.class);
                mActivity.startActivity(i);
                break;
            case HomePageItemType.HOME_HEADER_TEXTVIEW_THREE:
                i.setClass(mActivity, ShowActivity.class);
                i.putExtra("title", "周边");
                mActivity.startActivity(i);
                break;
            // The title comes from initCityName, so it follows the current region.
            case HomePageItemType.HOME_HEADER_TEXTVIEW_FOUR:
                i.setClass(mActivity, MyBaseHtmlActivity.class);
                i.putExtra("mTitle", initCityName());
                i.putExtra("type", 1);
                // The URL carries the typeId constant and the region id that is current at click
                // time.
                i.putExtra("mURL", "http://portal.example:30283/web/views/goto/index.html?typeId=" + CommonConstant.URL.URL_GO_INTO + "&regionId=" + CommonConstant.NEWSTYPE.REGION_ID);
                mActivity.startActivity(i);
                break;
            // Records an analytics point and then opens the weather page. The city name in its URL
            // is looked up from the current region id through CityDataModel.
            case HomePageItemType.HOME_WEATHER:
                MyBuriedPoint.setBuriedPoint("天气");
                Intent intent = new Intent();
                intent.setClass(getContext(), WeatherHtmlActivity.class);
                intent.putExtra("mTitle", "天气");
                intent.putExtra("mURL", "http://portal.example:30283/web/views/weather/index.html?cityName=" + CityDataModel.getInstance(mActivity).getCityName(CommonConstant.NEWSTYPE.REGION_ID) + "&appId=" + Config.PKID);
                mActivity.startActivity(intent);
                break;
            case HomePageItemType.HOME_AFFAIRS_NEWS:
                MyBuriedPoint.setBuriedPoint("政务要闻");
                i.setClass(mActivity, AffairsNewsActivity.class);
                i.putExtra("flag", 0);
                mActivity.startActivity(i);
                break;
            //办事指南
            case 7:
                MyBuriedPoint.setBuriedPoint("办事指南");
                i.setClass(mActivity, GovernmentInquiryHtmlActivity.class);
                i.putExtra("mURL", "http://portal.example:30283/web/views/guide/index.html?regionCode=370400");
                i.putExtra("mTitle", "办事指南");
                mActivity.startActivity(i);
                break;
            //办事跟踪
            case 8:
                MyBuriedPoint.setBuriedPoint("办事跟踪");
                i.setClass(mActivity, BaseHtmlActivity.class);
                i.putExtra("mURL", "http://zwfw.sd.gov.cn/sdzw/wechat/search/letter/query_list.do");
                i.putExtra("mTitle", "办事跟踪");
                mActivity.startActivity(i);
                break;
            // The user token is read at click time, so the page receives whichever user is logged
            // in then.
            case HomePageItemType.HOME_ILLEGAL_QUERY:
                Intent intent1 = new Intent();
                intent1.setClass(mActivity, IllegaActicity.class);
                intent1.putExtra("mURL", "http://portal.example:30283/web/views/weizhang/entrance.html?userToken=" + UserInfoManager.getUser(mActivity).getUserToken() + "&appId=" + Config.APPID);
                intent1.putExtra("mTitle", "违章查询");
                mActivity.startActivity(intent1);
                break;
            case 10:
                MyBuriedPoint.setBuriedPoint("意见反馈");
                i.setClass(mActivity, FeedBackActivity.class);
                mActivity.startActivity(i);
                break;
            // Builds its URL from the user token and the current region id.
            case 11:
                i.setClass(mActivity, GovernmentInquiryHtmlActivity.class);
                i.putExtra("mTitle", "号码百事通");
                i.putExtra("mURL", "http://portal.example:30283/web/views/bestone/index.html?userToken=" + UserInfoManager.getUser(mActivity).getUserToken() + "&regionId=" + CommonConstant.NEWSTYPE.REGION_ID);
                mActivity.startActivity(i);
                break;
            // The token is passed as the usertoken query parameter, together with a fixed type
            // value.
            case 12:
                i.setClass(mActivity, MyBaseHtmlActivity.class);
                i.putExtra("mTitle", "问律师");
                i.putExtra("mURL", "http://www.ilvdo.com/newmob/login?usertoken=" + UserInfoManager.getUser(mActivity).getUserToken() + "&type=csb");
                mActivity.startActivity(i);
                break;
            // Starts no activity. It only posts the string "2" on the default EventBus, so any
            // subscriber registered for String events receives it.
            case HomePageItemType.HOME_MORE:
                EventBus.getDefault().post("2");
                break;
            //本地新闻
            case 14:
                MyBuriedPoint.setBuriedPoint("本地新闻");
                Intent intent2 = new Intent(getContext(), HomeNewsActivity.class);
                mActivity.startActivity(intent2);
                mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);

                break;
            //点击切换城市
            case HomePageItemType.HOME_SWITCH_CITY:
                Intent intent3 = new Intent(getContext(), SelectCityActivity.class);
                mActivity.startActivity(intent3);

                break;
            default:
                break;
        }
    }

    /**
     * Fills the header_four format string with the city name for the current region id. For
     * example, a format of "%s入口" with the city "枣庄" gives "枣庄入口".
     */
    public String initCityName() {
        String cityName = CityDataModel.getInstance(getContext()).getCityName(CommonConstant.NEWSTYPE.REGION_ID);
        String four = mActivity.getResources().getString(R.string.header_four);
        return String.format(four, cityName);
    }

    /**
     * Only delegates to the news model. The results come back through addHomePageNewsList or
     * getHomePageNewsFailed.
     */
    @Override
    public void getNews(int page) {
        mNewsModel.queryLocalNews(page);
    }

    /**
     * Forwards the page of news rows to the view unchanged.
     */
    @Override
    public void addHomePageNewsList(ArrayList<AffairsNewsBean.RowsBean> list) {
        mView.addHomePageNewsList(list);
    }

    /**
     * Passes the failure code through to the view unchanged.
     */
    @Override
    public void getHomePageNewsFailed(int code) {
        mView.getHomePageNewsFailed(code);
    }

    /**
     * Opens the news detail screen. It passes the row's title, subtitle, logo and id, so the
     * detail screen can show them and share them.
     */
    @Override
    public void onNewsItemClickListener(AffairsNewsBean.RowsBean rowsBean) {
        Intent intent = new Intent();
        intent.setClass(mActivity, NewsDetailsActivity.class);
        // "?isapp=1" is always appended, even if the URL already has a query. For example,
        // "n.html" becomes "n.html?isapp=1", and "n.html?a=1" becomes "n.html?a=1?isapp=1".
        intent.putExtra("mURL", rowsBean.getNewsUrl() + "?isapp=1");
        Logger.v(rowsBean.getNewsUrl() + "?isapp=1");
        intent.putExtra("MainTitle", rowsBean.getNewsTitle());
        intent.putExtra("newsText", rowsBean.getSubTitle());
        intent.putExtra("logoImage", rowsBean.getNewsLogo());
        intent.putExtra("newsId", rowsBean.getPkid());
        intent.putExtra("mTitle", "本地新闻");

        mActivity.startActivity(intent);
    }

    /**
     * Delegates recording the click to the news model; nothing is sent back to the view here.
     */
    @Override
    public void newsItemClickCount(AffairsNewsBean.RowsBean bean) {
        mNewsModel.addNewsClickCount(bean);
    }

    /**
     * Shows a login screen only when no user is stored. When the stored click count is below 5 the
     * code login opens; otherwise the password login opens. A count of 4 opens CodeLoginActivity,
     * and a count of 5 opens LoginActivity.
     */
    @Override
    public void checkLogin() {
        if (UserInfoManager.getUser(mActivity) == null) {
            int count = CityBaoApplication.getApplication().getSharedPreferencesUserClickCount();
            if (count < 5) {
                mActivity.startActivity(new Intent(getContext(),CodeLoginActivity.class));

            } else {
                mActivity.startActivity(new Intent(getContext(), LoginActivity.class));
            }
        }
        //在首页检测用户状态
        CheckTokenState.getInstance(mActivity).checkTokenState();

    }

    /**
     * The advert model delivers the list back through initAdvertBanner.
     */
    @Override
    public void getAdvertList() {
        mAdvertModel.getAdvertList();
    }

    @Override
    public void initAdvertBanner(List<MainAdvertBean> list) {
        mView.initAdvertBanner(list);
    }

    /**
     * Does nothing when the bean is null or has an empty URL. A null title just leaves the mTitle
     * extra unset.
     */
    @Override
    public void onBannerItemClickListener(MainAdvertBean bean) {
        if (bean != null && !StringUtil.isEmpty(bean.getAdvertUrl())) {
            Intent intent = new Intent();
            intent.setClass(mActivity, MyBaseHtmlActivity.class);
            if (bean.getAdvertTitle() != null) {
                intent.putExtra("mTitle", bean.getAdvertTitle());
            }
            // Picks the separator for the token parameter. For example, "a.html?x=1" becomes
            // "a.html?x=1&userToken=T", and "a.html" becomes "a.html?userToken=T".
            if (bean.getAdvertUrl().contains("?")) {
                //链接中已有？，用&拼接参数
                intent.putExtra("mURL", bean.getAdvertUrl() + "&userToken=" + UserInfoManager.getUser(mActivity).getUserToken());
            } else {
                //链接中没有？，用？拼接参数
                intent.putExtra("mURL", bean.getAdvertUrl() + "?userToken=" + UserInfoManager.getUser(mActivity).getUserToken());
            }
            mActivity.startActivity(intent);
        }
    }

    /**
     * The weather model delivers its JSON back through setWeatherDate.
     */
    @Override
    public void getWeatherDate() {
        mWeatherModel.getWeatherDate();
    }


    @Override
    public void setWeatherDate(JSONObject res) {
        mView.setWeatherDate(res);
    }

    //区分是不是应用外部跳转到应用内
    @Override
    public void htmlOpenApp() {
        String moduleId = mActivity.getIntent().getStringExtra("moduleId");
        if (moduleId != null) {
            if (moduleId.equals("1A630A66986B90646F0BC0104A89FBF7")) {
                Intent i = new Intent();
                i.setClass(getContext(), VoteHtmlActivity.class);
                // The decoded URL gets "&userToken=" with no value after it. The vote id is taken
                // from the "id" query parameter of the same decoded URL.
                i.putExtra("mURL", URLDecoder.decode(mActivity.getIntent().getStringExtra("url")) + "&userToken=");
                i.putExtra("mTitle", "投票");
                i.putExtra("myjoin", "我的参与");
                i.putExtra("pikId", Uri.parse(URLDecoder.decode(mActivity.getIntent().getStringExtra("url"))).getQueryParameter("id"));
                i.putExtra("MainTitle", "投票");
                mActivity.startActivity(i);
            } else if (moduleId.equals("412074EA9CEFA5CB198C9EE0FBB65F64")) {
                Intent newsIntent = new Intent();
                newsIntent.setClass(getContext(), NewsDetailsActivity.class);
                newsIntent.putExtra("mURL", URLDecoder.decode(mActivity.getIntent().getStringExtra("url")));
                newsIntent.putExtra("mTitle", "本地新闻");
                mActivity.startActivity(newsIntent);
            } else if (moduleId.equals("535C195606F8FAE94EB0BA23C1AC6309")) {
                Intent affairsIntent = new Intent();
                affairsIntent.setClass(getContext(), GovAffairsDetailsActivity.class);
                affairsIntent.putExtra("mURL", URLDecoder.decode(mActivity.getIntent().getStringExtra("url")));
                affairsIntent.putExtra("mTitle", "政务新闻");
                mActivity.startActivity(affairsIntent);
            }
        }
    }

    //埋点统计
    @Override
    public void buryPoint() {
        if (UserInfoManager.getUser(getContext()) != null) {
            MANService manService = MANServiceProvider.getService();
            manService.getMANAnalytics().updateUserAccount(UserInfoManager.getUser(getContext()).getNickName(), UserInfoManager.getUser(getContext()).getUserAccount());
        }
        //绑定推送账号----阿里的推送
        if (UserInfoManager.getUser(getContext()) != null) {
            CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
            // Both callbacks are empty, so a failed binding is neither retried nor reported.
            cloudPushService.bindAccount(UserInfoManager.getUser(getContext()).getUserAccount(), new CommonCallback() {

                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                }

            });
        }
    }

    /**
     * Delegates the version check to the version model; any outcome is handled there.
     */
    @Override
    public void checkVersionInfo() {
        mVersionModel.getVersionInfo();
    }

    /**
     * Applies the header configuration entries to the four header views. Item numbers 1 to 4 map
     * to headerView1 to headerView4, and other numbers are ignored. A null or empty config leaves
     * all four views as they are. A name is applied only when it is non-empty, and an icon only
     * when an image URL is present.
     */
    @Override
    public void initHeaderItem(final TextView headerView1, final TextView headerView2, final TextView headerView3, final TextView headerView4) {
        ArrayList<MainItemBean> list = HomePageConfigModel.getInstance(getContext()).getHomepageHeaderItemConfig();
        if (list != null && !list.isEmpty()) {
            for (final MainItemBean bean : list) {
                if (bean.getItemNo() == 1) {
                    if (bean.getItemName() != null && !bean.getItemName().isEmpty()) {
                        headerView1.setText(bean.getItemName());
                    }
                    if (bean.getItemImg() != null) {
                        // The signature is built from the modify time, so a changed modify time
                        // makes Glide treat the image as a new cache entry. Its disk cache then
                        // does not serve the old icon.
                        Glide.with(getContext()).load(bean.getItemImg()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(bean.getModifyTime() + "")).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                // setCompoundDrawables does not measure the drawable itself, so
                                // bounds are set first. Here they are fixed at 140 by 140 pixels,
                                // and the icon is placed above the text.
                                bitmapDrawable.setBounds(0, 0, 140, 140);
                                headerView1.setCompoundDrawables(null, bitmapDrawable, null, null);

                            }
                        });
                    }
                } else if (bean.getItemNo() == 2) {
                    if (bean.getItemName() != null && !bean.getItemName().isEmpty()) {
                        headerView2.setText(bean.getItemName());
                    }
                    if (bean.getItemImg() != null) {
                        Glide.with(getContext()).load(bean.getItemImg()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(bean.getModifyTime() + "")).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                bitmapDrawable.setBounds(0, 0, 140, 140);
                                headerView2.setCompoundDrawables(null, bitmapDrawable, null, null);
                            }
                        });
                    }
                } else if (bean.getItemNo() == 3) {
                    if (bean.getItemName() != null && !bean.getItemName().isEmpty()) {
                        headerView3.setText(bean.getItemName());
                    }
                    if (bean.getItemImg() != null) {
                        Glide.with(getContext()).load(bean.getItemImg()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(bean.getModifyTime() + "")).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                bitmapDrawable.setBounds(0, 0, 140, 140);
                                headerView3.setCompoundDrawables(null, bitmapDrawable, null, null);
                            }
                        });
                    }
                } else if (bean.getItemNo() == 4) {
                    if (bean.getItemName() != null && !bean.getItemName().isEmpty()) {
                        headerView4.setText(bean.getItemName());
                    }
                    if (bean.getItemImg() != null) {
                        Glide.with(getContext()).load(bean.getItemImg()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(bean.getModifyTime() + "")).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                bitmapDrawable.setBounds(0, 0, 140, 140);
                                headerView4.setCompoundDrawables(null, bitmapDrawable, null, null);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Delegates the unique-login check for this device id to its model.
     */
    @Override
    public void uniqueLogin(String deviceId) {
        mUniqueLogin.getUniqueLoginData(deviceId);
    }

    /**
     * Skips location entirely when the current city name is empty or null.
     */
    @Override
    public void checkCityByLocation(String cityName) {
        if (!StringUtil.isEmpty(cityName)) {
            initLocation(cityName);
        }

    }

    //定位所在城市，与当前城市不同时提示切换
    private void initLocation(final String cityName) {
        final LocationClient locationClient = new LocationClient(mActivity);
        //通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Requests gcj02 coordinates. Address lookup is turned on, and it is needed because
        // getCity is read from the result.
        option.setCoorType("gcj02");
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        //设置locationClientOption
        locationClient.setLocOption(option);
        //注册LocationListener监听器
        BDLocationListener listener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation bdLocation) {
                // The callback may arrive off the main thread, so the dialog work is posted to the
                // UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bdLocation != null) {
                            Log.v("loc", "location.getCity()=" + bdLocation.getCity() + "\n" + " code " + bdLocation.getLocType());
                            // Acts only when the located city is non-empty and does not contain
                            // the current name. The first known city whose name is contained in
                            // the located city is offered. For example, a located "枣庄市" while the
                            // current city is "济南" offers the list entry "枣庄".
                            if (!StringUtil.isEmpty(bdLocation.getCity()) && !bdLocation.getCity().contains(cityName)) {
                                ArrayList<SelectCityBean> list = CityDataModel.getInstance(mActivity).getCities();
                                for (SelectCityBean bean : list) {
                                    if (bdLocation.getCity().contains(bean.getRegionName())) {
                                        showDialog(bean);
                                        locationClient.stop();
                                        break;
                                    }

                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        };
        locationClient.registerLocationListener(listener);
        //开始定位
        locationClient.start();
    }

    /**
     * Builds a centered, wrap-content dialog from the shared tel layout and shows the offered city
     * name highlighted. Cancel only closes it. The OK button is relabelled as the switch action;
     * it sends the switch request and then closes the dialog.
     */
    private void showDialog(final SelectCityBean bean) {
        LayoutInflater inflaterDl = LayoutInflater.from(mActivity);
        RelativeLayout layout = (RelativeLayout) inflaterDl.inflate(R.layout.dilog_for_tel, null);

        TextView dilog_text = (TextView) layout.findViewById(R.id.dialog_text);
        TextView phone_text = (TextView) layout.findViewById(R.id.phone_text);
        phone_text.setTextColor(Color.BLACK);
        dilog_text.setTextSize(16);
        phone_text.setTextSize(16);
        dilog_text.setText("提示");
        String four = getContext().getResources().getString(R.string.home_check_city_by_location);
        String cityName = String.format(four, bean.getRegionName());
        SpannableString spannableString = new SpannableString(cityName);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.baseColor));
        // Colours the characters from index 7 for the length of the region name, so a 2-character
        // name colours indices 7 and 8. The formatted text must be at least 7 plus that length
        // long, or setSpan throws.
        spannableString.setSpan(foregroundColorSpan, 7, 7 + bean.getRegionName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        phone_text.setText(spannableString);
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // The dialog is shown before the button listeners are attached. This works because the
        // listeners are set on views inside the layout that is already shown.
        dialog.show();
        TextView btnCancel = (TextView) layout.findViewById(R.id.dialog_cancel);
        btnCancel.setTextSize(16);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
        btnOK.setTextSize(16);
        btnOK.setText("切换");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSwitchCityInfo(bean);
                dialog.dismiss();
            }
        });
    }

    //switch city
    private void sendSwitchCityInfo(final SelectCityBean bean) {
        // The scalars converter is added before Gson, so the String request and response are
        // handled as raw text rather than as JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();

        SelectCityNet netModel = retrofit.create(SelectCityNet.class);
        String param = "";
        // If building the JSON fails, the exception is printed and the request is still sent with
        // the initial param value.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userToken", UserInfoManager.getUser(mActivity).getUserToken());
            jsonObject.put("regionId", bean.getPkid());
            jsonObject.put("appId", Config.PKID);
            param = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netModel.sendSwitchCity(param)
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
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            // On code 1 the global region id and city name change first, so later
                            // URLs use the new city. Then the region id is persisted, and the
                            // needRefresh flag is set in the selectCity preferences. commit writes
                            // it synchronously before the view is told the switch succeeded. Any
                            // other code, or an unparsable reply, changes nothing.
                            if (code == 1) {
                                CommonConstant.NEWSTYPE.REGION_ID = bean.getPkid();
                                CommonConstant.URL.CITY_NAME = bean.getRegionName();
                                CityDataModel.getInstance(mActivity).setRegionIdSP(bean.getPkid());
                                SharedPreferences sharedPreferences = mActivity.getSharedPreferences("selectCity", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putBoolean("needRefresh", true);
                                edit.commit();
                                mView.checkCityByLocationSuccess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

}
