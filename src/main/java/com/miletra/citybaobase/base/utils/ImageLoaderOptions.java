package com.miletra.citybaobase.base.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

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
}
