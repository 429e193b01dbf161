/*
 * Adapter over an array of image URLs that gives each cell one ImageView, loaded through Universal
 * Image Loader with the shared default options. A positive w fixes each cell's size when the cell
 * is first inflated, and recycled cells keep that size.
 */
package com.miletra.citybaobase.interaction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 帖子图片的九宫格：每格一张网络图片。
 * w 是一格的宽(屏宽减边距后的三分之一)，d 是一格的高；为 0 时用布局里的大小。
 */
public class MyGridAdapter extends BaseAdapter {
    private String[] files;
    private LayoutInflater mInflater;
    /**
     * Example: w 300 with d 0 gives 300×300 cells, while w 0 leaves the inflated layout's size
     * whatever d is.
     */
    private int w, d;

    DisplayImageOptions newsImageOptions = ImageLoaderOptions.defaultImageOptions();

    public MyGridAdapter(String[] files, Context context, int w, int d) {
        this.files = files;
        this.mInflater = LayoutInflater.from(context);
        this.w = w;
        this.d = d;
    }

    @Override
    public int getCount() {
        // A null array means an empty grid.
        return files == null ? 0 : files.length;
    }

    @Override
    public String getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = (ImageView) mInflater.inflate(R.layout.my_grid_adapter_item, parent, false);
            // Size is applied only at inflation, and a d of zero or below falls back to w so the
            // cells are square.
            if (w > 0) {
                imageView.setLayoutParams(new AbsListView.LayoutParams(w, d > 0 ? d : w));
            }
        } else {
            imageView = (ImageView) convertView;
        }
        // Runs for recycled views too, so each cell is rebound to its own URL.
        ImageLoader.getInstance().displayImage(files[position], imageView, newsImageOptions);
        return imageView;
    }
}
