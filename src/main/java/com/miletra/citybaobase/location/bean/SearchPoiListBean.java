package com.miletra.citybaobase.location.bean;

/**
 * 关键词搜索结果（地点提示接口 data[] 的一条），Gson 填充。
 * Callers read only title and address, the same two keys as a nearby poi.
 */
public class SearchPoiListBean extends LocationsListBean {
}
