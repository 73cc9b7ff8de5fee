/*
 * Loads the next page when the user stops scrolling with the last item fully visible. On each
 * scroll the listener records the last completely visible position. When scrolling goes idle it
 * checks the state and the enable flag, switches to Loading and calls the listener. The caller
 * must call setState after each load, with Idle to allow more pages or TheEnd to stop; otherwise
 * no further request is made.
 */
package com.belredex.qiandao.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 实现滑动到底部加载更多的功能
 */
public class PageRecyclerView extends StatusRecyclerView {

    /**
     * Starts as null, which the idle check treats like Idle.
     */
    private PageRecyclerViewState mStatus;
    /**
     * Defaults to false, so nothing loads until setLoadMoreEnable(true) is called.
     */
    private boolean isLoadMoreEnable;
    private OnLoadNextListener mLoadNextListener;

    public enum PageRecyclerViewState {
        Idle, TheEnd, Loading,
    }

    public interface OnLoadNextListener {
        void onLoadNext();
    }

    public void setLoadMoreEnable(boolean isEnable) {
        this.isLoadMoreEnable = isEnable;
    }

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public void setState(PageRecyclerViewState state) {
        this.mStatus = state;
    }

    public void setLoadNextListener(OnLoadNextListener listener) {
        mLoadNextListener = listener;
    }

    public PageRecyclerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager mLayoutManager = getLayoutManager();
                if (mLayoutManager instanceof GridLayoutManager) {
                    lastVisibleItem = ((GridLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPosition();
                } else {
                    lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPosition();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mStatus == PageRecyclerViewState.Loading || mStatus == PageRecyclerViewState.TheEnd
                        || !isLoadMoreEnable) {
                    return;
                }
                // Example: with 20 items, position 19 fully visible gives 19 + 1 == 20, so one
                // load is triggered.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == getAdapter().getItemCount()) {
                    if (mLoadNextListener != null) {
                        // Setting Loading before the callback blocks repeat requests from later
                        // idle events until the caller resets the state.
                        setState(PageRecyclerViewState.Loading);
                        mLoadNextListener.onLoadNext();
                    }
                }
            }
        });
    }

    /**
     * Written by onScrolled and read when scrolling goes idle, so it holds the position from the
     * most recent scroll.
     */
    int lastVisibleItem;

}
