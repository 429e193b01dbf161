/*
 * Feeds a list view with vote entries from the list given to the constructor, one row per element.
 * Rows are inflated from vote_myitem and reused. The ViewHolder kept as each row's tag stores the
 * looked-up child views, so a reused row only has its texts refilled.
 */
package com.misarix.zaozhuang;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miletra.greendao.VoreListBean;

import java.util.List;

public class MyVoteListAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private List < VoreListBean> mVoteBeanList;
    private  Context context ;
    public MyVoteListAdapter(Context context, List<VoreListBean> mVoteBeanList) {
        this.context=context;
        this.mVoteBeanList = mVoteBeanList;
    }


    @Override
    public int getCount() {

        // The list must be non-null; its size is the row count, and positions index it directly.
        return mVoteBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVoteBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no row to reuse, so one is inflated and its
            // children looked up once. A reused row gets its holder back from the tag.
            if (convertView == null) {
                holder =new ViewHolder();
                convertView =View.inflate(context, R.layout.vote_myitem, null);
                // 在findViewById前，一定要加上convertView，然后在convertView中findViewById

                holder.mTitleTV= (TextView) convertView.findViewById(R.id.mTitleTV);
                holder.mTimeTV= (TextView) convertView.findViewById(R.id.mTimeTV);
                holder.mWatchedTV= (TextView) convertView.findViewById(R.id.mWatchedTV);
                holder.mInvolvedTV= (TextView) convertView.findViewById(R.id.mInvolvedTV);
                holder.mInvoledIV= (ImageView) convertView.findViewById(R.id.mInvoledIV);

                convertView.setTag(holder);
            } else {
                holder
                = (ViewHolder) convertView.getTag();
            }


            holder .mTitleTV.setText(mVoteBeanList.get(position).getTitle());
            // The start and end times are appended straight after the label, with nothing between
            // them.
            holder .mTimeTV.setText("起止时间："+mVoteBeanList.get(position).getStart_time()+mVoteBeanList.get(position).getEnd_time());
            holder .mWatchedTV.setText(mVoteBeanList.get(position).getView_num());
            holder .mInvolvedTV.setText(mVoteBeanList.get(position).getSum());
            return convertView;
    }
    private class ViewHolder {
        TextView mTitleTV,mTimeTV,mInvolvedTV,mWatchedTV;
        ImageView mInvoledIV;
    }


}
