/*
 * Lists update notes as one text row per entry, showing getUpdateContent for the row's position;
 * the list is kept by reference, and a null list counts as empty.
 */
package com.miletra.citybaobase.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.setting.bean.updateContentBean;

import java.util.ArrayList;

/**
 * 更新内容列表 (AboutActivity 的更新对话框)
 */
public class AppInformationAdapter extends BaseAdapter {
    /**
     * Kept only to obtain an inflater when a new row has to be created.
     */
    private Context mContext;
    private ArrayList<updateContentBean> mList;

    public AppInformationAdapter(Context context, ArrayList<updateContentBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in; otherwise the old row's
            // text is overwritten below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.app_information_item, parent, false);
        }
        TextView content = (TextView) convertView.findViewById(R.id.app_information_content);
        content.setText(mList.get(position).getUpdateContent());
        return convertView;
    }
}
