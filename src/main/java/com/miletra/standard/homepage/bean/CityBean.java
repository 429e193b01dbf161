/*
 * Holds one city's settings as read from JSON: app and region identifiers, several tourism text
 * fields and a list of news-type ids. Only getters exist, so the parser sets the values and the
 * rest of the program reads them.
 */
package com.miletra.standard.homepage.bean;

import java.util.List;

/**
 * 切换城市用的城市信息(SwitchCityModel)，Gson 填充。
 * newsType 依次是首页新闻、政务要闻、百科、健康四个新闻类型。
 */
public class CityBean {
    private String appId;
    private String appName;
    private String regionCode;
    private String goInto;
    private String tourInfo;
    private String tourStrategy;
    private String tourSight;
    private String tourCatering;
    /**
     * Null when the JSON lacks the key. Callers that read by position need at least as many
     * entries as the indexes they use.
     */
    private List<NewsTypeBean> newsType;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getGoInto() {
        return goInto;
    }

    public String getTourInfo() {
        return tourInfo;
    }

    public String getTourStrategy() {
        return tourStrategy;
    }

    public String getTourSight() {
        return tourSight;
    }

    public String getTourCatering() {
        return tourCatering;
    }

    public List<NewsTypeBean> getNewsType() {
        return newsType;
    }

    /**
     * 一个新闻类型的 id
     */
    public static class NewsTypeBean {
        /**
         * Kept as a String even when the value looks numeric, so it is passed on as text.
         */
        private String typeId;

        public String getTypeId() {
            return typeId;
        }
    }
}
