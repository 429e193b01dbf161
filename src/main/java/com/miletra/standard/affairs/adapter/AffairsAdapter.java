/*
 * Feeds a RecyclerView a list of news rows, each showing a title, creation time and view count.
 * setAffairsData replaces the list and refreshes the view. Each item view is inflated once and its
 * child views are looked up once in ViewHolder, then reused by onBindViewHolder. A tap on a row's
 * container goes to whatever listener was registered through setOnItemClickListener, which is read
 * only at tap time, so it can be set before or after data arrives.
 */
package com.miletra.standard.affairs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.standard.affairs.bean.AffairsNewsBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AffairsAdapter extends RecyclerView.Adapter<AffairsAdapter.ViewHolder> {

    private ArrayList<AffairsNewsBean.RowsBean> affairs = new ArrayList<>();
    private myItemClickListener mListener = null;
    public Context mContext;

    public AffairsAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Clears before adding so each call replaces the rows instead of appending to them. The rows
     * are copied into the adapter's own list, so later edits to the caller's list stay hidden
     * until the next call.
     */
    public void setAffairsData(List<AffairsNewsBean.RowsBean> affairsData){
        if(affairs.size() > 0){
            affairs.clear();
        }
        affairs.addAll(affairsData);
        this.notifyDataSetChanged();
    }

    @Override
    public AffairsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goverment_affairs_item_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AffairsAdapter.ViewHolder holder, final int position) {
        final AffairsNewsBean.RowsBean bean = affairs.get(position);

        holder.mTileTV.setText(bean.getNewsTitle());
        holder.mTimeTV.setText(bean.getCreateTime());
        // Appending "" makes a String, so setText shows the text rather than taking the value as a
        // resource id.
        holder.mReadTV.setText(bean.getViewNum()+"");

        // The captured position is the one at bind time.
        holder.mAffairs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null){
                    mListener.onItemClickListener(view,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return affairs != null ? affairs.size() : 0;
    }

    public void setOnItemClickListener(myItemClickListener listener){
        this.mListener = listener;
    }

    //条目点击接口
    public interface myItemClickListener{
        void onItemClickListener(View v, int position);
    }

    //展示的视图
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTileTV;
        TextView mTimeTV;
        TextView mReadTV;
        LinearLayout mAffairs;

        public ViewHolder(View itemView) {
            super(itemView);
            mTileTV = (TextView) itemView.findViewById(R.id.mTileTV);
            mTimeTV = (TextView) itemView.findViewById(R.id.mTimeTV);
            mReadTV = (TextView) itemView.findViewById(R.id.mReadTV);
            mAffairs = (LinearLayout) itemView.findViewById(R.id.affairs_ll);
        }
    }

    /**
     * Treats the value as epoch milliseconds in the default time zone, so 0 gives "1970-01-01"
     * under UTC.
     */
    private String timestamp2dateFormat(long timestamp) {
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        Date date = new Date(Long.valueOf(timestamp));
        String beginDate = simpleDateFormat.format(date);
        return beginDate;
    }

}
