/*
 * A FrameLayout that stacks a loading view, a no-data text, an error view with a retry button and,
 * once one is set, a pull-to-refresh list, and shows the one that matches a state byte. setState
 * stores the state and showState applies it; setmListRTRLV swaps the list in beneath the other
 * views. Taps on the no-data text or on the retry button only call the caller's tryAgain callback,
 * and the caller moves the state on when its request ends.
 */
package com.miletra.citybaobase.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 列表容器: wraps the PullToRefreshListView given to setmListRTRLV and shows one of four states:
 * 0 loading, 1 empty (the no-data text; a tap tries again), 2 error (a "try again" button),
 * 3 the list itself. Both retry paths call SuperListViewContainerInterface.tryAgain().
 */
public class SuperListViewContainer extends FrameLayout {
    private static final byte STATE_LOADING = 0;
    private static final byte STATE_EMPTY = 1;
    private static final byte STATE_ERROR = 2;
    private static final byte STATE_CONTENT = 3;

    private PullToRefreshListView mListRTRLV;
    private LinearLayout mLoadingLL;
    private TextView mNoDataTV;
    private LinearLayout mErrorLL;
    private SuperListViewContainerInterface mTryAgain;
    /**
     * Starts in the loading state, so a new container shows the spinner until setState is called.
     */
    private byte mState = STATE_LOADING;

    public interface SuperListViewContainerInterface {
        void tryAgain();
    }

    public SuperListViewContainer(Context context) {
        this(context, null);
    }

    public SuperListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // 加载中
        mLoadingLL = new LinearLayout(context);
        mLoadingLL.setOrientation(LinearLayout.VERTICAL);
        mLoadingLL.setGravity(Gravity.CENTER);
        mLoadingLL.addView(new ProgressBar(context));
        mLoadingLL.addView(makeText(context, "正在加载..."));
        addView(mLoadingLL, matchParent());

        // 没有数据
        mNoDataTV = makeText(context, "暂无数据");
        mNoDataTV.setGravity(Gravity.CENTER);
        mNoDataTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgain();
            }
        });
        addView(mNoDataTV, matchParent());

        // 加载失败
        mErrorLL = new LinearLayout(context);
        mErrorLL.setOrientation(LinearLayout.VERTICAL);
        mErrorLL.setGravity(Gravity.CENTER);
        mErrorLL.addView(makeText(context, "加载失败，请检查网络"));
        Button tryAgainB = new Button(context);
        tryAgainB.setText("再试一次");
        tryAgainB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgain();
            }
        });
        mErrorLL.addView(tryAgainB);
        addView(mErrorLL, matchParent());

        // When this first runs no list is set yet, so only the loading view is shown.
        showState();
    }

    /**
     * Builds the grey 15 sp centred labels shared by the loading, empty and error views.
     */
    private static TextView makeText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        return tv;
    }

    private static LayoutParams matchParent() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 放入要显示的列表（替换之前放入的）
     */
    public void setmListRTRLV(PullToRefreshListView listRTRLV) {
        if (mListRTRLV != null) {
            removeView(mListRTRLV);
        }
        mListRTRLV = listRTRLV;
        if (listRTRLV != null) {
            // A view can have only one parent, so the list is detached from any former one before
            // it is added here.
            if (listRTRLV.getParent() instanceof ViewGroup) {
                ((ViewGroup) listRTRLV.getParent()).removeView(listRTRLV);
            }
            // Index 0 puts the list beneath the state views in drawing order.
            addView(listRTRLV, 0, matchParent());
        }
        // Reapplies the stored state so the new list is shown or hidden to match it.
        showState();
    }

    public void setTryAgain(SuperListViewContainerInterface tryAgain) {
        mTryAgain = tryAgain;
    }

    /**
     * @param state 0 加载中, 1 没有数据, 2 加载失败, 3 显示列表
     */
    public void setState(byte state) {
        // Values other than 0 to 3 hide all four views; state 3 before a list is set also shows
        // nothing.
        mState = state;
        showState();
    }

    public void setNoDataText(String text) {
        mNoDataTV.setText(text);
    }

    /**
     * The current view stays as it is; with no callback set, the tap does nothing.
     */
    private void tryAgain() {
        // 状态由调用者在请求结果里设置
        if (mTryAgain != null) {
            mTryAgain.tryAgain();
        }
    }

    private void showState() {
        mLoadingLL.setVisibility(mState == STATE_LOADING ? VISIBLE : GONE);
        mNoDataTV.setVisibility(mState == STATE_EMPTY ? VISIBLE : GONE);
        mErrorLL.setVisibility(mState == STATE_ERROR ? VISIBLE : GONE);
        if (mListRTRLV != null) {
            mListRTRLV.setVisibility(mState == STATE_CONTENT ? VISIBLE : GONE);
        }
    }
}
