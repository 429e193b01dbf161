/*
 * Shows search-result beans with the same row layout and binding as its parent adapter, and adds
 * no behaviour of its own.
 */
package com.miletra.citybaobase.location.adapter;

import android.content.Context;

import com.miletra.citybaobase.location.bean.SearchPoiListBean;

import java.util.ArrayList;

/**
 * 地点搜索结果列表：每行显示名称和地址，与周边地点列表同一行样式。
 */
public class SearchPoiAdapter extends AroundPoiAdapter {

    public SearchPoiAdapter(Context mContext, ArrayList<SearchPoiListBean> al) {
        super(mContext, al);
    }
}
