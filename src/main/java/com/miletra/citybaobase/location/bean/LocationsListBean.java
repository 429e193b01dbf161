package com.miletra.citybaobase.location.bean;

/**
 * 周边地点（逆地址解析 get_poi=1 返回的 result.pois[] 的一条），Gson 填充。
 * Callers read only title and address; the other keys of a poi are left out.
 */
public class LocationsListBean {
    private String title;//地点名称
    private String address;//地址

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }
}
