/*
 * The header view is no real child: it is measured, laid out and drawn here after the list's own
 * children, so it floats over the top row. Its content comes from OnHeaderUpdateListener, which
 * supplies the view once and is asked to refill it with the current group on each scroll. The list
 * registers itself as its own scroll listener and forwards events to any listener set through
 * setOnScrollListener, so header updates keep running.
 */
package com.belredex.qiandao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * Expandable list that keeps the header of the first visible group pinned at its top; the next
 * group's row pushes it up. A tap on the pinned header collapses or expands that group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    private OnHeaderUpdateListener mHeaderUpdateListener;
    private View mHeaderView;
    private int mHeaderWidth;
    private int mHeaderHeight;
    private OnScrollListener mScrollListener;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
        // super is used because the override below only stores the caller's listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Kept for forwarding instead of replacing this view as the registered listener, which
        // would stop header refreshes.
        mScrollListener = l;
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        mHeaderUpdateListener = listener;
        if (listener == null) {
            mHeaderView = null;
            mHeaderWidth = mHeaderHeight = 0;
            return;
        }
        mHeaderView = listener.getPinnedHeader();
        // Fills the header at once for the group at the top rather than waiting for the next
        // scroll.
        listener.updatePinnedHeader(mHeaderView, getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition())));
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView == null) {
            return;
        }
        // The header is never added as a child, so it is measured by hand here or it would keep
        // zero size.
        measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        mHeaderWidth = mHeaderView.getMeasuredWidth();
        mHeaderHeight = mHeaderView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Keeps the top offset refreshHeader last applied, so a relayout doesn't undo the
            // push-up.
            int top = mHeaderView.getTop();
            mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn while the top row maps to no group, where the packed group is negative.
        if (mHeaderView != null && getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition())) >= 0) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches within the header's current bounds are consumed instead of reaching the row
        // underneath.
        if (mHeaderView != null && ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom()) {
            int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
            if (group >= 0) {
                // Only ACTION_UP toggles, so one tap toggles once; setSelectedGroup then brings
                // that group to the top.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (isGroupExpanded(group)) {
                        collapseGroup(group);
                    } else {
                        expandGroup(group);
                    }
                    setSelectedGroup(group);
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refreshHeader() {
        if (mHeaderView == null) {
            return;
        }
        int firstVisiblePos = getFirstVisiblePosition();
        int group = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
        int top = 0;
        int nextGroup = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos + 1));
        // When the row below the top one starts the next group, the header slides up as that row
        // rises; e.g. header height 60 and next row top 40 give top -20.
        if (nextGroup == group + 1) {
            View next = getChildAt(1);
            if (next != null && next.getTop() <= mHeaderHeight) {
                top = next.getTop() - mHeaderHeight;
            }
        }
        mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
        if (mHeaderUpdateListener != null) {
            mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list has no group to show, so the header isn't refreshed.
        if (totalItemCount > 0) {
            refreshHeader();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
