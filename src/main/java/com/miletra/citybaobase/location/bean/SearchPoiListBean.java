package com.miletra.citybaobase.location.bean;

/**
 * 关键词搜索结果（地点提示接口 data[] 的一条），Gson 填充。
 * Callers read only title and address.
 */
public class SearchPoiListBean {
    private String title;//地点名称
    private String address;//地址

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }
}
