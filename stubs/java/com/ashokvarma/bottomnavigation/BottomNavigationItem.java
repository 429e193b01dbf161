// Stand-in for BottomNavigationItem of the bottom-navigation library
// (com.ashokvarma.bottomnavigation): the served library lacks setIconAnimation and
// setLabelTextSize, which MainActivity calls, so a small tab bar of our own stands in for it.
// One tab: its active icon and label, active colour and inactive icon.
package com.ashokvarma.bottomnavigation;

import android.graphics.drawable.Drawable;

/**
 * 底部导航的一项。
 */
public class BottomNavigationItem {

    final int mIconResource;
    final String mTitle;
    int mActiveColor;
    boolean mActiveColorSet;
    Drawable mInactiveIcon;

    public BottomNavigationItem(int iconResource, String title) {
        mIconResource = iconResource;
        mTitle = title;
    }

    public BottomNavigationItem setActiveColor(int color) {
        mActiveColor = color;
        mActiveColorSet = true;
        return this;
    }

    /**
     * Without one the active icon is shown in both states.
     */
    public BottomNavigationItem setInactiveIcon(Drawable inactiveIcon) {
        mInactiveIcon = inactiveIcon;
        return this;
    }
}
