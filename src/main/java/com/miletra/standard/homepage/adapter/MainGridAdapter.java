/*
 * A grid adapter for a fixed set of header entries, whose count, default labels and default icons
 * come from two resource arrays. Configured items from HomePageConfigModel are indexed by itemNo
 * minus one in a SparseArray. getView prefers a configured item's image URL and name and falls
 * back to the resource icon and label at the same position. refreshSparseArray reloads the config
 * and redraws the grid.
 */
package com.miletra.standard.homepage.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.BaseViewHolder;
import com.miletra.standard.homepage.bean.MainItemBean;
import com.miletra.standard.homepage.model.HomePageConfigModel;

import java.util.ArrayList;

public class MainGridAdapter extends BaseAdapter {
	private Context mContext;
	/** image */
	private TypedArray imgs;
	/** imageText */
	public String[] img_text = new String[]{};
	/**
	 * Keeps the last non-empty config. A null or empty reload leaves the previous list in place.
	 */
	private ArrayList<MainItemBean> items;
	/**
	 * Keyed by itemNo minus one, so itemNo 1 maps to cell 0. With duplicate itemNo values the
	 * later bean wins. Numbers outside 1 to getCount() never show.
	 */
	private SparseArray<MainItemBean> map = new SparseArray<>();

	public MainGridAdapter(Context mContext) {
		this.mContext = mContext;
		img_text = mContext.getResources().getStringArray(R.array.header_one);
		imgs = mContext.getResources().obtainTypedArray(R.array.headerone_icon);

		ArrayList<MainItemBean> itemBeen=HomePageConfigModel.getInstance(mContext).getHomepageHeaderItem2Config();
		if (itemBeen != null && !itemBeen.isEmpty()) {
			items = itemBeen;
		}
		// With no config, the map stays empty and every cell uses the resource icon and label.
		initSparseArray();
	}

	private void initSparseArray() {
		if (items != null && !items.isEmpty()) {
			if (map.size() > 0) {
				map.clear();
			}
			for (MainItemBean bean : items) {
				map.put(bean.getItemNo() -1, bean);
			}
		}
	}

	/**
	 * Repeats initSparseArray's indexing, but redraws only when some config exists. If nothing has
	 * ever loaded, the grid is not refreshed.
	 */
	public void refreshSparseArray(){
		ArrayList<MainItemBean> itemBeen= HomePageConfigModel.getInstance(mContext).getHomepageHeaderItem2Config();
		if (itemBeen != null && !itemBeen.isEmpty()) {
			items = itemBeen;
		}
		if (items != null && !items.isEmpty()) {
			if (map.size() > 0) {
				map.clear();
			}
			for (MainItemBean bean : items) {
				map.put(bean.getItemNo() - 1, bean);
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return img_text.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.main_grid_item, parent, false);
		}

		TextView tv = BaseViewHolder.get(convertView, R.id.tv_item);
		final ImageView iv = BaseViewHolder.get(convertView, R.id.iv_item);
		if (map.size() > 0){
			MainItemBean bean = map.get(position);
			if (bean != null){
				if (bean.getItemImg() != null){
					// The signature is the text form of modifyTime, so a new modifyTime gives a
					// new cache key and refetches an image at an unchanged URL. For example, time
					// 5 gives key "5". DiskCacheStrategy.ALL caches both source and result.
					Glide.with(mContext).load(bean.getItemImg()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature("" + bean.getModifyTime())).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							BitmapDrawable drawable = new BitmapDrawable(resource);
							drawable.setBounds(0, 0, 110, 110);
							iv.setBackground(drawable);
						}
					});
				} else {
					// A configured item without an image still uses the resource icon for its
					// cell.
					iv.setBackground(imgs.getDrawable(position));
				}
				// A null or empty name falls back to the resource label for that position.
				if (null != bean.getItemName() && !bean.getItemName().isEmpty()) {
					tv.setText(bean.getItemName());
				} else {
					tv.setText(img_text[position]);
				}
			} else {
				// A cell with no configured bean uses the resource defaults.
				iv.setBackground(imgs.getDrawable(position));
				tv.setText(img_text[position]);
			}
		} else {
			iv.setBackground(imgs.getDrawable(position));
			tv.setText(img_text[position]);
		}
		return convertView;
	}
}
