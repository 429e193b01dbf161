/*
 * Binds a list of news comments to list rows showing each commenter's avatar, nickname, time and
 * text. The list passed in is held by reference, not copied. Rows are recycled through a
 * ViewHolder kept in each row's tag, and avatars are loaded by Universal Image Loader with one
 * options object per adapter.
 */
package com.miletra.citybaobase.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miletra.citybaobase.news.bean.NewsCommentBean;

import java.util.ArrayList;

/**
 * 新闻详情的评论列表：每行头像、昵称、时间和评论内容。
 */
public class NewsCommentAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<NewsCommentBean> mList;

    DisplayImageOptions newsImageOptions = ImageLoaderOptions.defaultImageOptions();

    public NewsCommentAdapter(Context context, ArrayList<NewsCommentBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list never calls getItem or getView, which index it
        // directly.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public NewsCommentBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's four child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView name, time, content;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with false gives the row the list's layout params without attaching
            // it; the list attaches the row itself.
            convertView = mInflater.inflate(R.layout.news_comment_adapter_item, parent, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.news_comment_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.news_comment_name);
            holder.time = (TextView) convertView.findViewById(R.id.news_comment_time);
            holder.content = (TextView) convertView.findViewById(R.id.news_comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsCommentBean bean = mList.get(position);
        // Every field is set on each call because a recycled row still shows the previous comment.
        ImageLoader.getInstance().displayImage(bean.getCommUserHeadPic(), holder.avatar, newsImageOptions);
        holder.name.setText(bean.getCommUserNick());
        holder.time.setText(bean.getCommTime());
        holder.content.setText(bean.getCommContent());
        return convertView;
    }
}
