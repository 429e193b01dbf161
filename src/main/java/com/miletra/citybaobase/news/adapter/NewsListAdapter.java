/*
 * Binds each news row to a list item showing its title, creation time, logo, view count and
 * hot/top badges. The row list is held by reference, so the owner's changes appear once the owner
 * calls notifyDataSetChanged. Rows are inflated only when no recycled view is offered, and their
 * widgets are cached in a ViewHolder kept in the view's tag. Logos load through Universal Image
 * Loader, with one default logo for loading, empty and failed cases.
 */
package com.miletra.citybaobase.news.adapter;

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
import com.miletra.standard.affairs.bean.AffairsNewsBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The same default logo covers loading, a null URI and failure. Images are cached in memory
     * and on disk and decoded at power-of-two sample sizes, so a large logo is downsampled by
     * factors such as 2 or 4.
     */
    DisplayImageOptions newsImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.news_defaultlog)
            .showImageForEmptyUri(R.mipmap.news_defaultlog)
            .showImageOnFail(R.mipmap.news_defaultlog)
            .resetViewBeforeLoading(false).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    /**
     * Assigned from the constructor, not copied, so getCount and getView always read the caller's
     * current list.
     */
    private List<AffairsNewsBean.RowsBean> newsList;
    public NewsListAdapter(Context context , List<AffairsNewsBean.RowsBean> newsList){
        this.context=context;
        this.newsList=newsList;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int i) {
        return newsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so it carries no identity across list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row and holder are built only when the list offers no recycled view; otherwise the
        // holder stored in the tag saves repeating the findViewById lookups.
        if(view==null){
            holder=new ViewHolder();
            view= View.inflate(context,R.layout.news_item1,null);
            holder.tvTitle= (TextView) view.findViewById(R.id.tvTitle);
            holder.ivNewsImg= (ImageView) view.findViewById(R.id.ivNewsImg);
            holder.tvHotNews= (ImageView) view.findViewById(R.id.tvHotNews);
            holder.tvTopNews= (ImageView) view.findViewById(R.id.tvTopNews);
            holder.mReadTV=(TextView)view.findViewById(R.id.mReadTV);
            holder.mTimeTV=(TextView)view.findViewById(R.id.mTimeTV);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        // Every widget is rewritten on each call, because a recycled row still shows the values of
        // whatever item it displayed before.
        holder.mTimeTV.setText(newsList.get(position).getCreateTime());
        holder.tvTitle.setText(newsList.get(position).getNewsTitle());
        holder.ivNewsImg.setTag(newsList.get(position).getNewsLogo());
        // The tag was just set to this same logo, so this passes exactly when the logo is
        // non-null. Without a logo the row shows the empty-URI default logo, not a recycled
        // row's picture.
        if (holder.ivNewsImg.getTag() != null && holder.ivNewsImg.getTag().equals(newsList.get(position).getNewsLogo())) {
            ImageLoader.getInstance().displayImage(newsList.get(position).getNewsLogo(), holder.ivNewsImg, newsImageOptions);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.ivNewsImg, newsImageOptions);
        }
        // The level id string is parsed as an integer. 1 shows the hot badge and 3 the top badge,
        // and any other value, such as 2, hides both. Both branches set visibility explicitly so a
        // recycled row drops a badge it showed earlier.
        if(Integer.valueOf(newsList.get(position).getNewsLevelId())==1){
            holder.tvHotNews.setVisibility(View.VISIBLE);
        }else{
            holder.tvHotNews.setVisibility(View.GONE);
        }
        if(Integer.valueOf(newsList.get(position).getNewsLevelId())==3){
            holder.tvTopNews.setVisibility(View.VISIBLE);
        }else{
            holder.tvTopNews.setVisibility(View.GONE);
        }
        // Appending "" turns the count into a String; passing an int to setText would be read as a
        // string resource id.
        holder.mReadTV.setText(newsList.get(position).getViewNum()+"");
        return view;
    }

    /**
     * Holds the widgets of one inflated row so rebinding skips view lookups.
     */
    private class ViewHolder {
        TextView  tvTitle, mReadTV,mTimeTV;
        ImageView tvHotNews,tvTopNews,ivNewsImg;
    }
    private String timestamp2dateFormat(long aTimestamp) {
        String mformat = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(mformat);
        Date date = new Date(aTimestamp);
        String timestamp = format.format(date);
        return timestamp;
    }
}
