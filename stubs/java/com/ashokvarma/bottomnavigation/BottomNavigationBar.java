// Stand-in for BottomNavigationBar of the bottom-navigation library
// (com.ashokvarma.bottomnavigation): the served library lacks setIconAnimation and
// setLabelTextSize, which MainActivity calls, so this small tab bar stands in for it. A row of
// TextViews (icon above label); tapping a tab selects it and calls the listener.
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 底部导航栏。Order of use: setMode/setBackgroundStyle, addItem …, initialise(), then
 * setTabSelectedListener; initialise selects tab 0 without calling the listener.
 */
public class BottomNavigationBar extends LinearLayout {

    /** 固定模式：every tab shows its label. */
    public static final int MODE_FIXED = 1;
    /** 静态背景：a plain white bar. */
    public static final int BACKGROUND_STYLE_STATIC = 1;

    private static final int INACTIVE_COLOR = 0xFF757575;
    private static final int DEFAULT_ACTIVE_COLOR = 0xFF2196F3;

    private final ArrayList<BottomNavigationItem> mItems = new ArrayList<>();
    private final ArrayList<TextView> mTabs = new ArrayList<>();
    private int mMode = MODE_FIXED;
    private int mBackgroundStyle = BACKGROUND_STYLE_STATIC;
    private boolean mIconAnimation = true;
    private int mLabelTextSize = 12;
    private int mSelectedPosition = -1;
    private OnTabSelectedListener mTabSelectedListener;

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The mode is kept but nothing reads it, so every tab always shows its label, whereas the
     * library's shifting mode hides the labels of inactive tabs.
     */
    public BottomNavigationBar setMode(int mode) {
        mMode = mode;
        return this;
    }

    /**
     * Only the static style has an effect here: any other value leaves the background as it was,
     * whereas the library's ripple style fills the bar with the selected tab's active colour.
     */
    public BottomNavigationBar setBackgroundStyle(int backgroundStyle) {
        mBackgroundStyle = backgroundStyle;
        return this;
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        mItems.add(item);
        return this;
    }

    /**
     * 选中时图标是否做缩放动画。
     */
    public BottomNavigationBar setIconAnimation(boolean iconAnimation) {
        mIconAnimation = iconAnimation;
        return this;
    }

    /**
     * 标签字号 (sp)。
     */
    public BottomNavigationBar setLabelTextSize(int labelTextSize) {
        mLabelTextSize = labelTextSize;
        return this;
    }

    public BottomNavigationBar setTabSelectedListener(OnTabSelectedListener listener) {
        mTabSelectedListener = listener;
        return this;
    }

    /**
     * Builds the tabs from the added items and selects the first, without calling the listener.
     */
    public void initialise() {
        removeAllViews();
        mTabs.clear();
        mSelectedPosition = -1;
        if (mBackgroundStyle == BACKGROUND_STYLE_STATIC) {
            setBackgroundColor(Color.WHITE);
        }
        int pad = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < mItems.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mItems.get(i).mTitle);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(0, pad, 0, pad);
            tab.setCompoundDrawablePadding(pad / 2);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mLabelTextSize);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position, true);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            mTabs.add(tab);
            showState(i, false);
        }
        if (!mItems.isEmpty()) {
            selectTab(0, false);
        }
    }

    /**
     * Selects the tab and calls the listener (onTabReselected when it is already selected).
     */
    public void selectTab(int position) {
        selectTab(position, true);
    }

    private void selectTab(int position, boolean callListener) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        int old = mSelectedPosition;
        if (old != position) {
            if (old >= 0) {
                showState(old, false);
            }
            mSelectedPosition = position;
            showState(position, true);
            if (mIconAnimation) {
                ScaleAnimation scale = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(150);
                mTabs.get(position).startAnimation(scale);
            }
        }
        if (!callListener || mTabSelectedListener == null) {
            return;
        }
        if (old == position) {
            mTabSelectedListener.onTabReselected(position);
        } else {
            if (old >= 0) {
                mTabSelectedListener.onTabUnselected(old);
            }
            mTabSelectedListener.onTabSelected(position);
        }
    }

    private void showState(int position, boolean active) {
        BottomNavigationItem item = mItems.get(position);
        TextView tab = mTabs.get(position);
        Drawable icon;
        if (active || item.mInactiveIcon == null) {
            icon = getResources().getDrawable(item.mIconResource);
        } else {
            icon = item.mInactiveIcon;
        }
        tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        tab.setTextColor(active ? (item.mActiveColorSet ? item.mActiveColor : DEFAULT_ACTIVE_COLOR) : INACTIVE_COLOR);
        tab.setSelected(active);
    }

    /**
     * 底部导航选中回调。
     */
    public interface OnTabSelectedListener {

        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
