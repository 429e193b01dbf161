/*
 * Read-only holder for one homepage config or ad entry; with no setters, every value comes from
 * Gson matching JSON keys to field names, and keys missing from the JSON leave null or 0.
 */
package com.miletra.standard.homepage.bean;

/**
 * 首页配置的一项(app/homepage/config、app/homepage/ad)，Gson 填充。
 * type：2 轮播图，3 头部按钮，4 九宫格，5 启动广告；sortNo 是按钮的位置(从 1 开始)。
 */
public class ConfigBean {
    private String name;
    private String imgSrc;
    private String link;
    private int type;
    private int sortNo;
    private long modifyTime;

    public String getName() {
        return name;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }

    public int getSortNo() {
        return sortNo;
    }

    public long getModifyTime() {
        return modifyTime;
    }
}
