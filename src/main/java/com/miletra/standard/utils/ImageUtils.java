/*
 * Static helpers that load an image URL into an ImageView with Glide, showing a bundled drawable
 * while it loads.
 */
package com.miletra.standard.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.misarix.zaozhuang.R;

public class ImageUtils {
    /**
     * news_defaultlog is shown both while loading and when the load fails.
     */
    public static void LoadImageFromNet(Context mContext, String url, ImageView mImageView) {
        Glide.with(mContext)
                .load(url)
                .placeholder(R.mipmap.news_defaultlog)
                .error(R.mipmap.news_defaultlog)
                .into(mImageView);
    }
    /**
     * centerCrop scales the image to fill the view and trims the overflow; lunboye_map is shown
     * only while loading.
     */
    public static void LoadBannerFromNet(Context mContext, String url, ImageView mImageView) {
        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .placeholder(R.mipmap.lunboye_map)
                .into(mImageView);
    }
}
