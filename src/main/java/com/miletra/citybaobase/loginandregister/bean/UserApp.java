/*
 * A plain holder for one regionId string, read and written through its getter and setter.
 */
package com.miletra.citybaobase.loginandregister.bean;

/**
 * 登录返回的用户在本 app 下的信息，目前只用到所选城市的 regionId(为空表示还没选城市)。
 */
public class UserApp {
    private String regionId;

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }
}
