package com.miletra.citybaobase.base.utils;

import android.graphics.Bitmap;

import com.misarix.zaozhuang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal-Image-Loader 的显示选项
 */
public class ImageLoaderOptions {

    /**
     * 内存和磁盘都缓存，按 EXIF 方向旋转，RGB_565 省内存
     */
    public static DisplayImageOptions initiateDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 列表里的头像和图片：加载中、地址为空、加载失败都显示默认图
     */
    public static DisplayImageOptions defaultImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.news_defaultlog)
                .showImageForEmptyUri(R.mipmap.news_defaultlog)
                .showImageOnFail(R.mipmap.news_defaultlog)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }
}
