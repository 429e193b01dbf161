/*
 * Adapts a list of place beans to a ListView, showing one row per bean with its title and address.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag, so a row's two
 * TextViews are looked up only once, when the row is inflated.
 */
package com.miletra.citybaobase.location.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.location.bean.LocationsListBean;

import java.util.ArrayList;

/**
 * 周边地点列表：每行显示名称和地址（SearchPoiAdapter 的搜索结果同样）。
 * Wraps the caller's list without copying it; the caller changes it in place and then calls
 * notifyDataSetChanged.
 */
public class AroundPoiAdapter extends BaseAdapter {
    private ArrayList<? extends LocationsListBean> al;
    private Context context;

    public AroundPoiAdapter(Context mContext, ArrayList<? extends LocationsListBean> al) {
        context = mContext;
        this.al = al;
    }

    @Override
    public int getCount() {
        // The size is read live from the shared list, so changes to it appear after
        // notifyDataSetChanged. The list must not be null.
        return al.size();
    }

    @Override
    public Object getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.around_poi_item, null);
            holder.mTitleTV = (TextView) convertView.findViewById(R.id.around_poi_title);
            holder.mAddressTV = (TextView) convertView.findViewById(R.id.around_poi_address);
            // The holder is stored on the row so that a recycled row, in the else branch, skips
            // the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocationsListBean bean = al.get(position);
        holder.mTitleTV.setText(bean.getTitle());
        holder.mAddressTV.setText(bean.getAddress());
        return convertView;
    }

    private class ViewHolder {
        TextView mTitleTV;
        TextView mAddressTV;
    }
}
