/*
 * Full-screen pager over the image URLs in the intent, with one ImageView per page that an inline
 * PagerAdapter creates and removes. setDate initialises the global ImageLoader if needed, builds
 * the adapter, clamps the starting index and sets the counter, and control keeps the counter in
 * step with page changes.
 */
package com.miletra.citybaobase.interaction.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;

/**
 * 查看大图：extras "image_urls" (String[]), "image_index" (the page to open on) and "from"
 * ("OSS" for the circle's pictures, "notOSS" for a news page's). Pictures are loaded with UIL; a
 * tap closes the viewer.
 */
public class ImagePagerActivity extends BaseActivity {

    private static final String TAG = "ImagePagerActivity";

    private ViewPager mPager;
    private TextView mIndicatorTV;
    /**
     * Never null after setDate: a missing extra becomes an empty array, which gives zero pages.
     */
    private String[] mUrls;

    @Override
    protected void findView() {
        setContentView(R.layout.image_pager_layout);
        mPager = (ViewPager) findViewById(R.id.image_pager);
        mIndicatorTV = (TextView) findViewById(R.id.image_pager_indicator);
    }

    @Override
    protected void setDate() {
        // Universal Image Loader refuses to display images before init, so a default configuration
        // is set up when nothing has initialised it yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        mUrls = getIntent().getStringArrayExtra("image_urls");
        if (mUrls == null) {
            mUrls = new String[0];
        }
        // The "from" extra is only logged, and the display does not change with it.
        Log.v(TAG, "from=" + getIntent().getStringExtra("from"));
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is the ImageView itself, so an identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // No display options are passed, so the loader's configured defaults apply.
                ImageLoader.getInstance().displayImage(mUrls[position], imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added, so pages far from the current one
                // are released.
                container.removeView((View) object);
            }
        });
        int index = getIntent().getIntExtra("image_index", 0);
        // Out-of-range indices fall back to the first page; for example, index 5 with 3 URLs opens
        // page 0.
        if (index < 0 || index >= mUrls.length) {
            index = 0;
        }
        mPager.setCurrentItem(index);
        // Sets the counter for the opening page directly instead of relying on a page-change
        // callback.
        setIndicator(index);
    }

    @Override
    protected void control() {
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setIndicator(position);
            }
        });
    }

    //页码，如 2/5
    private void setIndicator(int position) {
        // Example: position 0 with 3 URLs shows "1/3", and with no URLs the text is empty.
        mIndicatorTV.setText(mUrls.length == 0 ? "" : (position + 1) + "/" + mUrls.length);
    }
}
