package com.miletra.citybaobase.notice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.notice.bean.NoticeBean;

import java.util.ArrayList;

/**
 * Wraps the caller's list without copying it, so the owner changes that list in place and then
 * calls notifyDataSetChanged.
 */
public class NoticeAdapter extends BaseAdapter {
    private ArrayList<NoticeBean> al;
    private Context context;

    public NoticeAdapter(Context mContext, ArrayList<NoticeBean> al) {
        context = mContext;
        this.al = al;
    }

    @Override
    public int getCount() {
        return al.size();
    }

    @Override
    public Object getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and look up the views only for a new row; a recycled row gets its holder back
        // from the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.notice_item, null);
            holder.mTypeTV = (TextView) convertView.findViewById(R.id.mTypeTV);
            holder.mTitleTV = (TextView) convertView.findViewById(R.id.mTitleTV);
            holder.mNumTV = (TextView) convertView.findViewById(R.id.mNumTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Title text is picked by module id; the hint shown for each id is fixed here, not taken
        // from the bean. Any other module id gets no hint.
        holder.mTypeTV.setText(al.get(position).getModuleName());
        if(al.get(position).getModuleId().equals("1A630A66986B90646F0BC0104A89FBF7")){
            holder.mTitleTV.setText("您参与的调查有新的消息，请及时查收");
        }else if(al.get(position).getModuleId().equals("4242FEBFDEBFC3C97079B0F8A00AA216")){
            holder.mTitleTV.setText("你有新的圈子评论消息，请及时查收");
        }else if(al.get(position).getModuleId().equals("31CC4AD9532833A65FB02A5B23F797E2")){
            holder.mTitleTV.setText("您设置的停车提醒时间已到，请及时处理");
        }else if(al.get(position).getModuleId().equals("2014521D2D785C53BDC693CE5533E077")){
            holder.mTitleTV.setText("您的作品状态有更新，请及时查收");
        }else{
            holder.mTitleTV.setText("");
        }

        // Count badge: above 99 shows "99+", e.g. 150 gives "99+" and 42 gives "42". Zero uses
        // INVISIBLE, so the badge keeps its space in the row.
        if(al.get(position).getNum()!=0){
            if(al.get(position).getNum()>99){
                holder.mNumTV.setVisibility(View.VISIBLE);
                holder.mNumTV.setText("99+");
            }else if(al.get(position).getNum()>0&&al.get(position).getNum()<=99){
                holder.mNumTV.setVisibility(View.VISIBLE);
                holder.mNumTV.setText(String.valueOf(al.get(position).getNum()));
            }
        }else{
            holder.mNumTV.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView mTypeTV;
        TextView mTitleTV;
        TextView mNumTV;
    }
}
