/*
 * Activity built on the findView, setDate and control hooks of BaseActivity; only findView does
 * work, setting the vote_main layout.
 */
package com.misarix.zaozhuang;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;

public class Test extends BaseActivity {
    ImageView mImage1IV;

    /**
     * Head-image options: user_profile while loading or for an empty URI, ico_head on failure,
     * cached in memory and on disk, and downsampled by powers of two.
     */
    DisplayImageOptions HeadImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.user_profile)
            .showImageForEmptyUri(R.mipmap.user_profile)
            .showImageOnFail(R.mipmap.ico_head)
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
    @Override
    protected void findView() {
        setContentView(R.layout.vote_main);
    }
    @Override
    protected void setDate() {

    }

    @Override
    protected void control() {

    }
}
