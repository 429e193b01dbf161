/*
 * A FrameLayout with a ViewPager of image pages loaded by Glide and a centred row of dots at the
 * bottom. setImages only stores URLs; start or update builds new pages and a new adapter, and
 * startAutoScroll arms a main-thread task that moves one page every three seconds and reposts
 * itself. Dragging cancels the pending task, and returning to idle rearms it while auto-scroll is
 * on; stopAutoScroll and detaching from the window remove it.
 */
package com.miletra.citybaobase.beautydali.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播: a ViewPager of the given image URLs with a row of dots, turning to the next image every
 * few seconds while auto-scroll is on. A tap on an image reports its position counted from 1
 * (the first image is 1).
 */
public class AdBanner extends FrameLayout {
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final long DELAY_TIME = 3000;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicatorLL;
    private final List<String> mImageUrls = new ArrayList<String>();
    /**
     * Bound to the main looper, so the scroll task runs on the UI thread and may touch the pager.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnBannerClickListener mListener;
    /**
     * Whether auto-scroll is wanted; the task, the idle handler and update all check it.
     */
    private boolean mAutoScroll;

    public interface OnBannerClickListener {
        /**
         * @param position 从 1 开始
         */
        void OnBannerClick(int position);
    }

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            int count = mImageUrls.size();
            // Ends the chain when auto-scroll is off or there is nothing to turn to; no repost
            // follows.
            if (!mAutoScroll || count <= 1) {
                return;
            }
            // E.g. with 3 images, item 2 gives (2 + 1) % 3 = 0, and only that wrap is made without
            // animation.
            int next = (mViewPager.getCurrentItem() + 1) % count;
            // 到最后一张后直接回到第一张
            mViewPager.setCurrentItem(next, next != 0);
            // Reposting itself keeps one timer chain going until it is removed.
            mHandler.postDelayed(this, DELAY_TIME);
        }
    };

    public AdBanner(Context context) {
        this(context, null);
    }

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorLL = new LinearLayout(context);
        mIndicatorLL.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mIndicatorLL, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 手指拖动时暂停自动轮播，松开后继续
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeCallbacks(mScrollTask);
                } else if (state == ViewPager.SCROLL_STATE_IDLE && mAutoScroll) {
                    // Removing before posting keeps a single pending turn, even if idle is reached
                    // twice.
                    mHandler.removeCallbacks(mScrollTask);
                    mHandler.postDelayed(mScrollTask, DELAY_TIME);
                }
            }
        });
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        mListener = listener;
    }

    /**
     * 设置图片地址，调用 start() 后显示
     */
    public AdBanner setImages(List<String> imageUrls) {
        // Copies the URLs so later changes to the caller's list do not affect the banner; null
        // leaves it empty.
        mImageUrls.clear();
        if (imageUrls != null) {
            mImageUrls.addAll(imageUrls);
        }
        // Returned for chaining, as in setImages(urls).start().
        return this;
    }

    /**
     * 显示图片并开始自动轮播
     */
    public AdBanner start() {
        showImages();
        startAutoScroll();
        return this;
    }

    /**
     * 换成新的图片，从第一张重新开始
     */
    public void update(List<String> imageUrls) {
        setImages(imageUrls);
        showImages();
        // New images restart the timer only if auto-scroll was on.
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Any pending turn is removed first, so repeated calls do not stack timers.
        mHandler.removeCallbacks(mScrollTask);
        // With zero or one image nothing is posted, though mAutoScroll stays true for later
        // updates.
        if (mImageUrls.size() > 1) {
            mHandler.postDelayed(mScrollTask, DELAY_TIME);
        }
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending turn so the handler holds no task for a detached view.
        mHandler.removeCallbacks(mScrollTask);
    }

    private void showImages() {
        final List<ImageView> pages = new ArrayList<ImageView>();
        // Glide is given the application context, so loads follow the application's lifecycle
        // rather than an activity's.
        Context appContext = getContext().getApplicationContext();
        for (int i = 0; i < mImageUrls.size(); i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each page keeps its own number, i + 1, so the third image reports 3.
            final int position = i + 1;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            Glide.with(appContext).load(mImageUrls.get(i)).centerCrop().into(iv);
            pages.add(iv);
        }
        // A new adapter puts the pager back on page 0; the same ImageView objects are added and
        // removed as pages come and go, so each is built only once per call.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = pages.get(position);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mIndicatorLL.removeAllViews();
        // A single image gets no dots, and with none, updateIndicator has nothing to colour.
        if (pages.size() > 1) {
            for (int i = 0; i < pages.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
                lp.leftMargin = dp(3);
                lp.rightMargin = dp(3);
                mIndicatorLL.addView(dot, lp);
            }
        }
        updateIndicator(0);
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < mIndicatorLL.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            // The selected dot is opaque white and the others translucent white; a new oval
            // drawable is made for each dot on every call.
            d.setColor(i == selected ? 0xFFFFFFFF : 0x88FFFFFF);
            mIndicatorLL.getChildAt(i).setBackground(d);
        }
    }
}
