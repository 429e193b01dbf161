/*
 * Declares the two sides of the home page's view–presenter split. View methods are screen updates,
 * and Presenter methods are requests and screen events. Four names appear on both sides with the
 * same parameters: initAdvertBanner, setWeatherDate, addHomePageNewsList and
 * getHomePageNewsFailed. That lets a presenter method hand its result straight to the matching
 * view method.
 */
package com.miletra.standard.homepage.contract;

import android.widget.TextView;

import com.miletra.standard.affairs.bean.AffairsNewsBean;
import com.miletra.standard.homepage.bean.MainAdvertBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface HomePageContract {
    interface View{

        void setRefreshHeaderConfig();

        void initAdvertBanner(List<MainAdvertBean> advertList);

        void checkCityByLocationSuccess();

        void setWeatherDate(JSONObject weatherObj);

        void addHomePageNewsList(ArrayList<AffairsNewsBean.RowsBean> rowsBeanList);

        /**
         * Passes back the failure type: 0 an error, 1 no more news.
         */
        void getHomePageNewsFailed(int type);
    }
    interface Presenter{

        void getNews(int page);

        /**
         * Takes four text views, matching the fragment's textviewOne to textviewFour fields bound
         * in HomePageFragment_ViewBinding.
         */
        void initHeaderItem(TextView textviewOne, TextView textviewTwo, TextView textviewThree, TextView textviewFour);

        void htmlOpenApp();

        void newsItemClickCount(AffairsNewsBean.RowsBean rowsBean);

        void getAdvertList();

        void initAdvertBanner(List<MainAdvertBean> advertList);

        void onBannerItemClickListener(MainAdvertBean advert);

        /**
         * The position is an int index, like the grid adapter's cell positions.
         */
        void onButtonClickListener(int position);

        void checkLogin();

        void uniqueLogin(String deviceId);

        void checkCityByLocation(String city);

        void getWeatherDate();

        void checkVersionInfo();

        void setWeatherDate(JSONObject object);

        void addHomePageNewsList(ArrayList<AffairsNewsBean.RowsBean> rowsBeanList);

        void onNewsItemClickListener(AffairsNewsBean.RowsBean rowsBean);

        /**
         * Uses the same codes as the view method: 0 for an error, 1 for no more news.
         */
        void getHomePageNewsFailed(int type);

        void buryPoint();
    }
}
