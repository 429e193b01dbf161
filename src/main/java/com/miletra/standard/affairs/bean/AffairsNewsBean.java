/*
 * Carries one page of news entries parsed from a server response: a list of rows, each holding
 * eight text fields. There are only getters and no setters, so reflection-based JSON parsing fills
 * the private fields, and the rest of the code only reads them.
 */
package com.miletra.standard.affairs.bean;

import java.util.ArrayList;

/**
 * 新闻列表接口(news/manage/list)data 里的一项，rows 是这一页的新闻。
 */
public class AffairsNewsBean {
    /**
     * Stays null when the response has no rows key, so callers must check it before iterating.
     */
    private ArrayList<RowsBean> rows;

    public ArrayList<RowsBean> getRows() {
        return rows;
    }

    /**
     * 一条新闻。newsLevelId：1 热门，3 置顶；viewNum 是阅读数。
     */
    public static class RowsBean {
        private String pkid;
        private String newsTitle;
        private String subTitle;
        private String newsLogo;
        private String newsUrl;
        /**
         * The level is held as a String, so checks against it compare text such as "1", not
         * integers.
         */
        private String newsLevelId;
        private String viewNum;
        private String createTime;

        public String getPkid() {
            return pkid;
        }

        public String getNewsTitle() {
            return newsTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getNewsLogo() {
            return newsLogo;
        }

        public String getNewsUrl() {
            return newsUrl;
        }

        public String getNewsLevelId() {
            return newsLevelId;
        }

        public String getViewNum() {
            return viewNum;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
