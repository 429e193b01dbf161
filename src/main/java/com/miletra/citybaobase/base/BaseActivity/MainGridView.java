package com.miletra.citybaobase.base.BaseActivity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 首页功能宫格: measures itself at the full height of all its rows, so the whole grid shows inside
 * the home list's header without scrolling on its own.
 */
public class MainGridView extends GridView {

    public MainGridView(Context context) {
        super(context);
    }

    public MainGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
