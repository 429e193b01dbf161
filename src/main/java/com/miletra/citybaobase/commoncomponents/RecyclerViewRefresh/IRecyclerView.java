/*
 * Adds pull-to-refresh and load-more to RecyclerView, with the header and footer views built in
 * code. WrapAdapter always puts these two views at the first and last positions, shifts every
 * inner position by one and forwards the inner adapter's change notifications. onTouchEvent
 * resizes the header's layout height and drives a four-state header. checkLoadMore runs from the
 * scroll callbacks and sets isLoadingData before calling onLoadMore. After each onRefresh, callers
 * must call refreshComplete, or the header stays open. After each onLoadMore, they must call
 * loadMoreComplete or setNoMore, or no further page is requested.
 */
package com.miletra.citybaobase.commoncomponents.RecyclerViewRefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉刷新、上拉加载的 RecyclerView. The adapter given to setAdapter is wrapped with a refresh header
 * (position 0) and a load-more footer (last position). Pulling the list down past the header's
 * height and letting go calls LoadingListener.onRefresh; refreshComplete() folds the header away.
 * Scrolling to the end calls onLoadMore, once until loadMoreComplete() or setNoMore().
 */
public class IRecyclerView extends RecyclerView {
    /**
     * These view types sit at the very bottom of the int range, away from the small type values an
     * inner adapter normally uses. WrapAdapter recognises the header and footer only by these two
     * values.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;
    /**
     * Finger travel is halved, so 100 px of drag grows the header by 50 px.
     */
    private static final float DRAG_RATE = 2f;

    /**
     * NORMAL shows the arrow pointing down. RELEASE_TO_REFRESH turns it 180 degrees once the
     * header is taller than mHeaderHeight. REFRESHING shows the spinner. DONE hides both, and the
     * header returns to NORMAL after it has folded to 0.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;

    private LinearLayout mHeaderLL;
    private ImageView mArrowIV;
    private ProgressBar mHeaderPB;
    private TextView mHeaderTV;
    /**
     * 60dp in pixels. It is the pull threshold, and the height the header settles at while
     * refreshing.
     */
    private int mHeaderHeight;
    private int mHeaderState = STATE_NORMAL;
    /**
     * Kept so that a new animation cancels the running one instead of both writing the header
     * height.
     */
    private ValueAnimator mHeaderAnimator;

    private LinearLayout mFooterLL;
    private TextView mFooterTV;
    private ProgressBar mFooterPB;

    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from the onLoadMore call until loadMoreComplete or setNoMore, which blocks repeat
     * requests.
     */
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    /**
     * Raw screen Y of the last touch. It is independent of the list's own movement, so header
     * resizing does not distort deltaY. -1 means no gesture is being tracked.
     */
    private float mLastY = -1;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
        initFooter(context);
    }

    /**
     * Rounds dp to pixels. At density 2.625, 60dp gives 157.5 + 0.5, truncated to 158.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView makeText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setPadding(dp(8), 0, 0, 0);
        return tv;
    }

    /**
     * 刷新头：外层高度随手指变化，里面是固定高度的箭头、进度圈和文字
     */
    private void initHeader(Context context) {
        mHeaderHeight = dp(60);
        mHeaderLL = new LinearLayout(context);
        // The outer layout starts 0 tall with bottom gravity, so growing it reveals the
        // fixed-height content row from the bottom up. Pulling changes only this outer height.
        mHeaderLL.setGravity(Gravity.BOTTOM);
        mHeaderLL.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        mArrowIV = new ImageView(context);
        mArrowIV.setImageResource(android.R.drawable.arrow_down_float);
        content.addView(mArrowIV, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mHeaderPB = new ProgressBar(context);
        mHeaderPB.setVisibility(GONE);
        content.addView(mHeaderPB, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mHeaderTV = makeText(context);
        mHeaderTV.setText("下拉刷新");
        content.addView(mHeaderTV);
        // The inner row is always mHeaderHeight tall and is clipped while the outer height is
        // smaller.
        mHeaderLL.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
    }

    /**
     * 加载更多的底部：不加载、也不是没有更多时，里面的内容隐藏，高度为 0
     */
    private void initFooter(Context context) {
        mFooterLL = new LinearLayout(context);
        mFooterLL.setOrientation(LinearLayout.HORIZONTAL);
        mFooterLL.setGravity(Gravity.CENTER);
        mFooterLL.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterPB = new ProgressBar(context);
        mFooterLL.addView(mFooterPB, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mFooterTV = makeText(context);
        mFooterLL.addView(mFooterTV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        mFooterTV.setGravity(Gravity.CENTER_VERTICAL);
        // Both children start GONE, so the wrap-content footer takes no height until a load or
        // setNoMore.
        showFooter(false, false);
    }

    /**
     * loading wins over noMore: (true, true) shows the spinner with the loading text.
     */
    private void showFooter(boolean loading, boolean noMore) {
        mFooterPB.setVisibility(loading ? VISIBLE : GONE);
        mFooterTV.setVisibility(loading || noMore ? VISIBLE : GONE);
        mFooterTV.setText(loading ? "正在加载..." : "没有更多了");
    }

    public void setArrowImageView(int resId) {
        mArrowIV.setImageResource(resId);
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Disabling hides the footer at once, and checkLoadMore stops calling onLoadMore.
        if (!enabled) {
            showFooter(false, false);
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setNoMore(boolean noMore) {
        // Also ends any load in progress, so it can replace loadMoreComplete for the last page.
        // With load-more disabled, the no-more line stays hidden.
        isLoadingData = false;
        isNoMore = noMore;
        showFooter(false, noMore && loadingMoreEnabled);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        // Keeps the no-more line if setNoMore(true) was called earlier.
        showFooter(false, isNoMore && loadingMoreEnabled);
    }

    public void refreshComplete() {
        // Only a running refresh becomes DONE. In any other state the header just folds, and the
        // animator returns it to NORMAL once its height reaches 0.
        if (mHeaderState == STATE_REFRESHING) {
            setHeaderState(STATE_DONE);
        }
        smoothHeaderTo(0);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A new wrapper is made on each call. A null adapter clears both the wrapper and the
        // list's adapter.
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    // ---------------- 下拉刷新 ----------------

    private int getHeaderVisibleHeight() {
        // The height is read from the layout params rather than the measured height, so it is the
        // value last set here, even before layout.
        return mHeaderLL.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderLL.getLayoutParams();
        // Clamped at 0, so an upward drag larger than the header only hides it.
        lp.height = Math.max(0, height);
        mHeaderLL.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        // A repeated state returns early, so the views and text change only on a real transition.
        if (state == mHeaderState) {
            return;
        }
        mArrowIV.setVisibility(state == STATE_REFRESHING || state == STATE_DONE ? GONE : VISIBLE);
        mHeaderPB.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        mArrowIV.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                mHeaderTV.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                mHeaderTV.setText("正在刷新...");
                break;
            case STATE_DONE:
                mHeaderTV.setText("刷新完成");
                break;
            default:
                mHeaderTV.setText("下拉刷新");
                break;
        }
        mHeaderState = state;
    }

    private void smoothHeaderTo(final int dest) {
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        // Animates from the current height to dest over 300 ms. Any running animation is cancelled
        // first, so two animations never fight over the height.
        ValueAnimator animator = ValueAnimator.ofInt(getHeaderVisibleHeight(), dest);
        mHeaderAnimator = animator;
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
                // Reaching 0 resets the state to NORMAL, which re-enables pulling after DONE. A
                // header still REFRESHING keeps its state.
                if (dest == 0 && getHeaderVisibleHeight() == 0 && mHeaderState != STATE_REFRESHING) {
                    setHeaderState(STATE_NORMAL);
                }
            }
        });
        animator.start();
    }

    /**
     * 刷新头在屏幕上（列表在最顶部）
     */
    private boolean isOnTop() {
        // The header is adapter position 0, so it has a parent only while that position is laid
        // out, which means the list is scrolled to its start.
        return mHeaderLL.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // After an up or cancel, mLastY is -1. If the next gesture's down never reaches this
        // method, the first event seen sets the baseline, so the first deltaY is 0.
        if (mLastY == -1) {
            mLastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY is a downward finger move.
                float deltaY = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                if (pullRefreshEnabled && mLoadingListener != null && isOnTop()
                        && mHeaderState != STATE_REFRESHING && mHeaderState != STATE_DONE) {
                    int height = getHeaderVisibleHeight();
                    // Pulling starts only on a downward move; once the header is open, upward
                    // moves shrink it too. For example, from 0 a 362 px drag gives 181, which is
                    // above a 180 px mHeaderHeight, so the state becomes RELEASE_TO_REFRESH.
                    if (height > 0 || deltaY > 0) {
                        setHeaderVisibleHeight((int) (height + deltaY / DRAG_RATE));
                        setHeaderState(getHeaderVisibleHeight() > mHeaderHeight
                                ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                        // When the height is back at 0, the event falls through to super and the
                        // list scrolls normally.
                        if (getHeaderVisibleHeight() > 0) {
                            // 正在拉刷新头，列表自己不滚动
                            return false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // On release, REFRESHING and DONE are left to refreshComplete. Otherwise a header
                // past the threshold starts a refresh and settles at full height, and a shorter
                // one folds back to 0.
                if (pullRefreshEnabled && getHeaderVisibleHeight() > 0 && mHeaderState != STATE_REFRESHING
                        && mHeaderState != STATE_DONE) {
                    if (mHeaderState == STATE_RELEASE_TO_REFRESH && mLoadingListener != null) {
                        setHeaderState(STATE_REFRESHING);
                        smoothHeaderTo(mHeaderHeight);
                        // The header stays open at full height until the caller calls
                        // refreshComplete.
                        mLoadingListener.onRefresh();
                    } else {
                        smoothHeaderTo(0);
                    }
                }
                break;
            default:
                break;
        }
        // Every event except a header-pulling move reaches super, so taps and ordinary scrolling
        // keep working.
        return super.onTouchEvent(e);
    }

    // ---------------- 上拉加载 ----------------

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checking on idle catches a list that has stopped with its end in view, even without a
        // further downward scroll.
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only scrolling toward the end of the list triggers a check.
        if (dy > 0) {
            checkLoadMore();
        }
    }

    /**
     * 最后一条（或底部）出现在屏幕上时加载下一页
     */
    private void checkLoadMore() {
        // Skipped while a page or a refresh is loading, after setNoMore(true), with load-more
        // disabled, and when the inner adapter is empty, so an empty list never calls onLoadMore.
        if (mLoadingListener == null || mWrapAdapter == null || !loadingMoreEnabled || isLoadingData
                || isNoMore || mHeaderState == STATE_REFRESHING || mWrapAdapter.adapter.getItemCount() == 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int lastVisible;
        // GridLayoutManager extends LinearLayoutManager, so it takes this branch. Any other layout
        // manager gets no load-more.
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered grids report one last visible position per span, and the largest is used.
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = -1;
            for (int p : last) {
                lastVisible = Math.max(lastVisible, p);
            }
        } else {
            return;
        }
        // 减 2：最后一条数据的位置（最后一个位置是底部）
        if (lastVisible >= mWrapAdapter.getItemCount() - 2) {
            // With 10 inner items the wrapper count is 12, so a lastVisible of 10 (the last row)
            // or 11 (the footer) triggers. The flag is set before the callback, so scrolling
            // during the load does not fire it again.
            isLoadingData = true;
            showFooter(true, false);
            mLoadingListener.onLoadMore();
        }
    }

    // ---------------- 包装的 adapter ----------------

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
            // Not recyclable, so these holders never go into the pool. onCreateViewHolder hands
            // out the same header and footer View objects directly.
            setIsRecyclable(false);
        }
    }

    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * The caller's adapter. Every call forwarded to it uses a position one lower.
         */
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Inner notifications are moved up one position to account for the header. Without
            // this shift, inner changes would update the wrong rows.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + 1, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // Forwarded as a single move of the item at fromPosition.
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                }
            });
        }

        private boolean isHeaderOrFooter(int viewType) {
            return viewType == TYPE_REFRESH_HEADER || viewType == TYPE_LOAD_MORE_FOOTER;
        }

        @Override
        public int getItemCount() {
            // Always at least 2, even when the inner adapter is empty.
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            // With 3 inner items, the header is at 0, the items at 1 to 3 and the footer at 4.
            if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // The header and footer have no stable id; inner ids pass through unchanged.
            if (position == 0 || position == getItemCount() - 1) {
                return NO_ID;
            }
            return adapter.getItemId(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(mHeaderLL);
            }
            if (viewType == TYPE_LOAD_MORE_FOOTER) {
                return new SimpleViewHolder(mFooterLL);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header and footer are not bound; this class sets their content directly.
            if (!isHeaderOrFooter(holder.getItemViewType())) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isHeaderOrFooter(holder.getItemViewType())) {
                adapter.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                // 刷新头和底部占满一行
                final GridLayoutManager grid = (GridLayoutManager) manager;
                // The lookup already set on the grid is kept and asked about inner rows only.
                final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // position is a wrapper position, so the inner lookup gets position - 1.
                        // With span count 3, the header and footer each return 3 and fill a whole
                        // row.
                        if (isHeaderOrFooter(getItemViewType(position))) {
                            return grid.getSpanCount();
                        }
                        return inner.getSpanSize(position - 1);
                    }
                });
            }
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Staggered grids have no span lookup, so the header and footer are made full width
            // through their layout params when they attach.
            if (isHeaderOrFooter(holder.getItemViewType())) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!isHeaderOrFooter(holder.getItemViewType())) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!isHeaderOrFooter(holder.getItemViewType())) {
                adapter.onViewRecycled(holder);
            }
        }
    }
}
