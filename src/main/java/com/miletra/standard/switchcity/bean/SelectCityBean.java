/*
 * Read-only city entry filled by Gson; fields missing from the JSON stay null.
 */
package com.miletra.standard.switchcity.bean;

/**
 * 城市列表(SelectCityNet.queryCityList)的一项：pkid 即 regionId，regionName 是城市名。
 */
public class SelectCityBean {
    private String pkid;
    private String regionName;

    public String getPkid() {
        return pkid;
    }

    public String getRegionName() {
        return regionName;
    }
}
