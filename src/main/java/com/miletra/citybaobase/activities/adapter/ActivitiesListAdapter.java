/*
 * Binds a list of GanjiBean activity records to the rows of a list view. getView reuses row views
 * through a ViewHolder kept in each row's tag and fills the texts from the record at that
 * position. It formats the three timestamps with timestamp2dateFormat and hands the logo URL to
 * the shared ImageLoader with newsImageOptions. The adapter keeps the caller's list by reference,
 * so the list must be non-null before the first getCount, and later changes to it show on the next
 * bind.
 */
package com.miletra.citybaobase.activities.adapter;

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
import com.miletra.citybaobase.citycircle.bean.GanjiBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActivitiesListAdapter extends BaseAdapter{
	private Context context;
	private List<GanjiBean> mActivitiesBeanList;
	private ImageLoader imageLoader;
	/**
	 * Options for every logo load: the default logo stands in while loading, for a null URL and on
	 * failure. Results are cached in memory and on disk and decoded with power-of-two subsampling.
	 * resetViewBeforeLoading(false) leaves a recycled row's previous bitmap in place until the new
	 * one arrives.
	 */
	DisplayImageOptions newsImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.news_defaultlog)
			.showImageForEmptyUri(R.mipmap.news_defaultlog)
			.showImageOnFail(R.mipmap.news_defaultlog)
			.resetViewBeforeLoading(false)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	public ActivitiesListAdapter(Context context,List<GanjiBean> mActivitiesBeanList){
		this.context=context;
		this.mActivitiesBeanList=mActivitiesBeanList;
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
		// Row ids are plain positions, so an id points at a different record once the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row is inflated and has its child views looked up; a recycled row brings
		// its ViewHolder back from the tag set below.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activities_item, null);
			viewHolder.mLogoIV = (ImageView) convertView.findViewById(R.id.mLogoIV);
			viewHolder.mTileTV = (TextView) convertView.findViewById(R.id.mTileTV);
			viewHolder.mynopsisTV = (TextView) convertView.findViewById(R.id.mSynopsisTV);
			viewHolder.mPlaceTV =(TextView) convertView.findViewById(R.id.mPlaceTV);
			viewHolder.mTimeTV=(TextView) convertView.findViewById(R.id.mTimeTV);
			viewHolder.mDataTV = (TextView) convertView.findViewById(R.id.mDataTV);
			viewHolder.mTop_item=(ImageView) convertView.findViewById(R.id.top_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mTileTV.setText(mActivitiesBeanList.get(position).getActTitle());
		// Start and end time become one range line, with both ends in the yyyy-MM-dd form and
		// joined by 至.
		viewHolder.mynopsisTV.setText("时间："+timestamp2dateFormat(mActivitiesBeanList.get(position).getStartTime())+"至"+timestamp2dateFormat(mActivitiesBeanList.get(position).getEndTime()));
		// The address goes into mTimeTV and the sponsor into mPlaceTV; the label prefixes, not the
		// view names, tell which text each view shows.
		viewHolder.mTimeTV.setText("地点："+mActivitiesBeanList.get(position).getDetailAddress());
		viewHolder.mPlaceTV.setText("主办方："+mActivitiesBeanList.get(position).getActSponsor());
		viewHolder.mDataTV.setText(timestamp2dateFormat(mActivitiesBeanList.get(position).getCreateTime()));
		// The logo URL is set as the tag just before the check, so the load below is skipped only
		// when the URL is null; then the row shows the empty-URI default logo, not a recycled
		// row's picture.
		viewHolder.mLogoIV.setTag(mActivitiesBeanList.get(position).getActLogo());
		// The top marker is hidden only when isEnable is exactly 1; any other value, 0 included,
		// shows it.
		if(mActivitiesBeanList.get(position).getIsEnable()==1){
			viewHolder.mTop_item.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.mTop_item.setVisibility(View.VISIBLE);
		}
		if (viewHolder.mLogoIV.getTag() != null
				&& viewHolder.mLogoIV.getTag().equals(
						mActivitiesBeanList.get(position).getActLogo()))
			ImageLoader.getInstance().displayImage(
					mActivitiesBeanList.get(position).getActLogo(),
					viewHolder.mLogoIV, newsImageOptions);
		else
			ImageLoader.getInstance().displayImage(null, viewHolder.mLogoIV, newsImageOptions);
		return convertView;
	}
	
	/**
	 * Holds one row's child views so that findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	private class ViewHolder{
		ImageView mLogoIV;
		TextView mTileTV;
		TextView mynopsisTV;
		TextView mPlaceTV;
		TextView mTimeTV;
		TextView mDataTV;
		ImageView mTop_item;
	}

	//时间戳转日期
			private String timestamp2dateFormat(long timestamp) {
				String format = "yyyy-MM-dd";
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				Date date1 = new Date(timestamp);
				return sdf.format(date1);
			}
}
