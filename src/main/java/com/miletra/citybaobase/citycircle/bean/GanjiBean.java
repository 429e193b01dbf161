/*
 * Read-only holder of one activity entry. It has getters and no setters, so nothing outside the
 * class can change a field once it is filled. A key missing from the response leaves the Java
 * default: null for the strings, and 0 for the three timestamps and isEnable.
 */
package com.miletra.citybaobase.citycircle.bean;

/**
 * 活动列表的一条活动，由 Gson 按接口返回的 key 填充。
 * startTime/endTime/createTime 是毫秒时间戳；isEnable 为 1 时不显示角标。
 */
public class GanjiBean {
    private String pkid;
    private String actTitle;
    private String actLogo;
    private String url;
    private long startTime;
    private long endTime;
    private long createTime;
    private String detailAddress;
    private String actSponsor;
    private int isEnable;

    public String getPkid() {
        return pkid;
    }

    public String getActTitle() {
        return actTitle;
    }

    public String getActLogo() {
        return actLogo;
    }

    public String getUrl() {
        return url;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getActSponsor() {
        return actSponsor;
    }

    public int getIsEnable() {
        return isEnable;
    }
}
