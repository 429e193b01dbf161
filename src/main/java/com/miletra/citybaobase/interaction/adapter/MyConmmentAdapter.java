/*
 * Lists the comments the user wrote on others' posts. Each row shows the commenter's name, the
 * comment and its time, and on the right either the post's first picture or its text. Rows are
 * recycled through a ViewHolder kept in the view's tag. Images load asynchronously through the
 * Universal Image Loader singleton with one shared set of display options.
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
import com.miletra.citybaobase.interaction.bean.MyCommentBean;

import java.util.List;

/**
 * 我评论别人
 */

public class MyConmmentAdapter extends BaseAdapter {

    private Context context;
    private List<MyCommentBean> mActivitiesBeanList;
    private ImageLoader imageLoader;

    /**
     * One options object shared by every row. The same placeholder covers loading, a missing URI
     * and failure. Results are cached in memory and on disk, so scrolling back reuses them.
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
     * Keeps the caller's list itself, not a copy, so edits to it appear after
     * notifyDataSetChanged.
     */
    public MyConmmentAdapter(Context context, List<MyCommentBean> mActivitiesBeanList) {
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
            // Inflated only for a fresh row. The found views are stored in the holder and the tag,
            // so recycled rows skip findViewById.
            convertView = View.inflate(context, R.layout.interaction_mycomment_item, null);
            h.mAvatorIV = (ImageView) convertView.findViewById(R.id.mAvatorIV);
            h.mPicIV = (ImageView) convertView.findViewById(R.id.mPicIV);
            h.mNameTV = (TextView) convertView.findViewById(R.id.mNameTV);
            h.mMyCommentTV = (TextView) convertView.findViewById(R.id.mMyCommentTV);
            h.mContainerTV = (TextView) convertView.findViewById(R.id.mContainerTV);
            h.mTimeTV = (TextView) convertView.findViewById(R.id.mTimeTV);
            convertView.setTag(h);
        }else{
            h = (ViewHolder) convertView.getTag();
        }

        h.mNameTV.setText(mActivitiesBeanList.get(position).getCommenter_name());
        h.mMyCommentTV.setText(mActivitiesBeanList.get(position).getContent());
        h.mTimeTV.setText(mActivitiesBeanList.get(position).getCreate_time());
        h.mContainerTV.setText(mActivitiesBeanList.get(position).getIncontent());
        // The tag is set to the head URL just before the check, so the check fails only when that
        // URL is null, and then the default logo is shown instead of starting a load. getInstance
        // is static, so the call goes through the type and not through the field's value.
        h.mAvatorIV.setTag(mActivitiesBeanList.get(position).getCommenter_head());
        if (h.mAvatorIV.getTag() != null && h.mAvatorIV.getTag().equals(mActivitiesBeanList.get(position).getCommenter_head())) {
            imageLoader.getInstance().displayImage(mActivitiesBeanList.get(position).getCommenter_head(), h.mAvatorIV, newsImageOptions);
        }else{
            h.mAvatorIV.setImageResource(R.mipmap.news_defaultlog);
        }
        //MyCommentBean.getpic_path为0时，不显示左边，容器显示右边
        if (mActivitiesBeanList.get(position).getPic_path().length>0) {
            h.mPicIV.setVisibility(View.VISIBLE);
            h.mContainerTV.setVisibility(View.INVISIBLE);
            h.mPicIV.setTag(mActivitiesBeanList.get(position).getPic_path()[0]);
            // The tag was just set to the same first path, so only a null first path skips the
            // load.
            if (h.mPicIV.getTag() != null && h.mPicIV.getTag().equals(mActivitiesBeanList.get(position).getPic_path()[0])) {
                imageLoader.getInstance().displayImage(mActivitiesBeanList.get(position).getPic_path()[0], h.mPicIV, newsImageOptions);
            }
        }else{
            h.mPicIV.setVisibility(View.INVISIBLE);
            h.mContainerTV.setVisibility(View.VISIBLE);

        }
        return convertView;
    }

    private class ViewHolder {
        ImageView mAvatorIV, mPicIV;
        TextView mNameTV, mMyCommentTV, mContainerTV, mTimeTV;
    }

}
