/*
 * Lists the comments others left on the user's posts. Each row shows the commenter's avatar, nick,
 * comment and reply time, plus the text of the post commented on. Rows reuse views through a
 * ViewHolder in the view tag. Avatars load through the Universal Image Loader singleton with
 * shared options.
 */
package com.miletra.citybaobase.interaction.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.miletra.citybaobase.interaction.bean.MyReciveBean;

import java.util.List;

/**
 * 我收到别人的评论
 *
 */

public class MyReciveAdapter extends BaseAdapter {

    private Context context;
    private List<MyReciveBean> mActivitiesBeanList;
    private ImageLoader imageLoader;

    /**
     * One placeholder for loading, an empty URI and failure, with results cached in memory and on
     * disk so scrolling back reuses them.
     */
    DisplayImageOptions newsImageOptions = new DisplayImageOptions.Builder()
            // 设置图片在加载前显示的图片
            .showImageOnLoading(R.mipmap.news_defaultlog)
            // 设置图片Uri为空或是错误的时候显示的图片
            .showImageForEmptyUri(R.mipmap.news_defaultlog)
            // 设置图片加载或解码过程中发生错误显示的图片
            .showImageOnFail(R.mipmap.news_defaultlog)
            // 设置图片在下载前是否重置，复位
            .resetViewBeforeLoading(false)
            // 设置下载的图片是否缓存在内存中
            .cacheInMemory(true)
            // 设置下载的图片是否缓存到SD卡
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            // 设置图片的decoder类型
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * Keeps the caller's list itself. getCount reads its size directly, so the list must not be
     * null.
     */
    public MyReciveAdapter(Context context, List<MyReciveBean> mActivitiesBeanList) {
        this.context = context;
        this.mActivitiesBeanList = mActivitiesBeanList;
    }

    @Override
    public int getCount() {
        return mActivitiesBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mActivitiesBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            h = new ViewHolder();
            // Inflated only when no view is recycled. The looked-up views go into the holder
            // stored as the tag.
            convertView = View.inflate(context, R.layout.i_received_layout, null);
            h.mAvatorIV = (ImageView) convertView.findViewById(R.id.mAvatorIV);
            h.mNameTV = (TextView) convertView.findViewById(R.id.mNameTV);
            h.mMyCommentTV = (EmojiconTextView) convertView.findViewById(R.id.mMyCommentTV);
            h.mMyInteractionTV = (EmojiconTextView) convertView.findViewById(R.id.mMyInteractionTV);
            h.mTimeTV = (TextView) convertView.findViewById(R.id.mTimeTV);
            h.mLeftMessageCountTV = (TextView) convertView.findViewById(R.id.mLeftMessageCountTV);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        // The tag set here is compared below with the same URL, so only a null head picture skips
        // the load and shows the default logo.
        h.mAvatorIV.setTag(mActivitiesBeanList.get(position).getCommUserHeadPic());
        h.mMyCommentTV.setText(mActivitiesBeanList.get(position).getCommContent());
        h.mMyInteractionTV.setText(mActivitiesBeanList.get(position).getSrcContent());
        h.mNameTV.setText(mActivitiesBeanList.get(position).getCommUserNick());
        h.mTimeTV.setText(mActivitiesBeanList.get(position).getReplyTime());
        // Only an exactly empty source text is replaced by the fixed sentence. A null one fails
        // this check and stays as set above.
        if ("".equals(mActivitiesBeanList.get(position).getSrcContent())) {
            h.mMyInteractionTV.setText("我发表了一条图片互动，大伙快来围观~");
        }
        if (h.mAvatorIV.getTag() != null && h.mAvatorIV.getTag().equals(mActivitiesBeanList.get(position).getCommUserHeadPic())) {
            // getInstance is static, so the shared loader is used whatever the field holds.
            imageLoader.getInstance().displayImage(mActivitiesBeanList.get(position).getCommUserHeadPic(), h.mAvatorIV, newsImageOptions);
        } else {
            h.mAvatorIV.setImageResource(R.mipmap.news_defaultlog);
        }
        return convertView;
    }

    /**
     * Comment and post text use EmojiconTextView, so emoji in them are drawn by the emojicon
     * library.
     */
    private class ViewHolder {
        ImageView mAvatorIV;
        TextView mNameTV,mLeftMessageCountTV, mTimeTV;
        EmojiconTextView mMyCommentTV, mMyInteractionTV;
    }

}
