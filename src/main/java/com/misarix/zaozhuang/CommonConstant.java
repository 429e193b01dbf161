/*
 * All fields are public, static and mutable, so a write is seen by later reads in the same
 * process, but nothing in this class persists them. A fresh start brings back the defaults here
 * until other code writes them again, for example from the city_config preference file named
 * below.
 */
package com.misarix.zaozhuang;

/**
 * 公共常量。三组字段：新闻类型与区域、接口地址、SharedPreferences 的文件名和键。
 * 切换城市时 SwitchCityModel 会改写 NEWSTYPE 和 URL 中的城市相关字段。
 */
public class CommonConstant {

    /**
     * 新闻类型与当前区域
     */
    public static class NEWSTYPE {
        // 当前区域的 pkid，登录或切换城市后改写
        public static String REGION_ID = "1";
        // 首页新闻
        public static String HOMEPAGE_NEWS_TYPE = "1";
        // 政务要闻
        public static String AFFAIRS_NEWS_TYPE = "2";
        // 育儿百科
        public static String WIKI_BABY = "3";
        // 健康
        public static String HEALTH_TYPE = "4";
        // 首页上次刷新的时间（秒），0 表示还没有刷新过
        public static long REFRESH_TIME = 0;
    }

    /**
     * 接口地址。以 "/" 开头的接在主机地址之后（"http://...:8060/core" + URL_X），
     * 不以 "/" 开头的接在 Config.LOGIN_URL 之后。
     */
    public static class URL {
        // 当前城市名
        public static String CITY_NAME = "枣庄市";
        // 城市相关的页面参数，切换城市时写入
        public static String URL_GO_INTO = "";
        /**
         * These tour fields, like URL_GO_INTO, start empty and are filled only when a city switch
         * writes them, so a reader may get an empty value before that.
         */
        public static String URL_TOUR_INFO = "";
        public static String URL_TOUR_STRATEGY = "";
        public static String URL_TOUR_SIGHT = "";
        public static String URL_TOUR_CATERING = "";

        // 用户协议页面
        public static String URL_PROTOCOL = "http://portal.example:30283/web/views/protocol/index.html";

        // ...:8062/web
        public static String URL_WEATHER_QUERY = "/query/weather";
        public static String URL_GET_NEWS_LIST = "/appnews/getnewslist";
        public static String URL_NEWS_ITEM_COUNT = "/appnews/addNewsCount";
        public static String URL_SWITCH_CITY = "/city/getCityList";

        // ...:8060/core
        public static String URL_USER_LOGIN_REQUEST = "/user/login";
        /**
         * This path is slash-prefixed like the rest of its group, so it is joined to a host root;
         * URL_THIRD_USER_LOGIN_NEW below is the relative form for Config.LOGIN_URL.
         */
        public static String URL_THIRD_USER_LOGIN = "/user/thirdLogin";
        public static String URL_SWITCH_CITY_GET_USER = "/user/getUserCityByPhone";
        public static String URL_SWITCH_CITY_SEND_SERVER = "/user/switchCity";

        // Config.LOGIN_URL
        public static String URL_THIRD_USER_LOGIN_NEW = "user/thirdLogin";
        /**
         * There is no leading slash because Config.LOGIN_URL already ends in one, and
         * concatenating a slash-prefixed path onto it would give a double slash.
         */
        public static String URL_SENDING_SWITCH_CITY_BEFORE_LOGIN = "user/switchCity";
        public static String SETTING_MODIFY_USER = "user/modifyUser";
    }

    /**
     * 城市数据保存在 CITY_FILE_NAME 这个 SharedPreferences 文件中，其余为键名
     */
    public static class SHAREDPREFERENCES {
        /**
         * Each key below is read and written in this one file; the same key in another preference
         * file is a separate value.
         */
        public static String CITY_FILE_NAME = "city_config";
        public static String CITY_USER_ACCOUNT = "userAccount";
        public static String CITY_APP_ID = "appId";
        public static String CITY_NAME = "cityName";
        public static String CITY_REGION_CODE = "regionCode";
        public static String CITY_GO_INTO = "goInto";
        public static String CITY_TOUR_INFO = "tourInfo";
        public static String CITY_TOUR_STRATEGY = "tourStrategy";
        public static String CITY_TOUR_SIGHT = "tourSight";
        public static String CITY_TOUR_CATERING = "tourCatering";
        public static String CITY_NEWS_TYPE = "newsType";
        public static String CITY_AFFAIRS_NEWS_TYPE = "affairsNewsType";
        public static String CITY_WIKI_BABY = "wikiBaby";
        public static String CITY_HEALTH_TYPE = "healthType";
    }
}
