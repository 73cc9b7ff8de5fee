// Stands for the PullToRefresh library (com.library, after Chris Banes' Android-PullToRefresh): a
// vertical layout around a scrolling view. Pulling down at the top, or up at the end, past a
// threshold and releasing starts a refresh and calls the listener; onRefreshComplete ends it.
package com.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int IDLE = 0, PULL_FROM_START = 1, PULL_FROM_END = 2;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    /**
     * Fixed at 56 dp after friction; the library uses the loading layout's content height instead.
     */
    private final int mRefreshThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    @SuppressWarnings("rawtypes")
    private OnRefreshListener2 mOnRefreshListener;
    private int mPulling = IDLE;
    private boolean mRefreshing;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshThreshold = (int) (56 * getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        mHeaderLayout = new LoadingLayout(context, "下拉刷新");
        mFooterLayout = new LoadingLayout(context, "上拉加载更多");
        addHeaderLayout(mHeaderLayout);
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    protected void addHeaderLayout(LoadingLayout header) {
        super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children for an AdapterView inner view go into this outer layout, where the library
        // would pass them on and the AdapterView would throw.
        if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Only the header: labels set here never reach the footer, unlike the library's proxy, which
     * covers each layout the mode shows.
     */
    public final LoadingLayout getLoadingLayoutProxy() {
        return mHeaderLayout;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    @SuppressWarnings("rawtypes")
    public final void setOnRefreshListener(OnRefreshListener2 listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Hides both layouts at once; the library scrolls them out of view with an animation.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mPulling = IDLE;
        mHeaderLayout.hide();
        mFooterLayout.hide();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, touches go straight to the inner view, which may scroll; the library
        // by default keeps it from scrolling until the refresh ends.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mPulling = IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == IDLE) {
                    startPullIfReady(event.getY() - mInitialY);
                }
                break;
            default:
                break;
        }
        return mPulling != IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mPulling = IDLE;
                return (mMode.permitsPullFromStart() && isReadyForPullStart())
                        || (mMode.permitsPullFromEnd() && isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                float delta = event.getY() - mInitialY;
                if (mPulling == IDLE) {
                    startPullIfReady(delta);
                }
                if (mPulling != IDLE) {
                    int offset = (int) (Math.abs(delta) / FRICTION);
                    boolean release = offset >= mRefreshThreshold;
                    currentLayout().pull(offset, release ? "松开刷新" : null);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling == IDLE) {
                    return false;
                }
                int offset = (int) (Math.abs(event.getY() - mInitialY) / FRICTION);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && offset >= mRefreshThreshold) {
                    startRefresh();
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return false;
        }
    }

    private void startPullIfReady(float delta) {
        // Horizontal movement is ignored; the library also requires vertical travel to exceed
        // horizontal before a pull starts.
        if (delta > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPulling = PULL_FROM_START;
        } else if (delta < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPulling = PULL_FROM_END;
        }
    }

    private LoadingLayout currentLayout() {
        return mPulling == PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    @SuppressWarnings("unchecked")
    private void startRefresh() {
        mRefreshing = true;
        currentLayout().refreshing();
        if (mOnRefreshListener == null) {
            return;
        }
        if (mPulling == PULL_FROM_END) {
            mOnRefreshListener.onPullUpToRefresh(this);
        } else {
            mOnRefreshListener.onPullDownToRefresh(this);
        }
    }

    /** The label row shown while pulling and refreshing; hidden (no height) otherwise. */
    public static class LoadingLayout extends LinearLayout {

        private final String mPullLabel;
        private final TextView mMainText;
        private final TextView mSubText;

        LoadingLayout(Context context, String pullLabel) {
            super(context);
            mPullLabel = pullLabel;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mMainText = new TextView(context);
            mSubText = new TextView(context);
            mSubText.setVisibility(GONE);
            addView(mMainText);
            addView(mSubText);
            hide();
        }

        public void setLastUpdatedLabel(CharSequence label) {
            mSubText.setText(label);
            mSubText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }

        void pull(int offset, String releaseLabel) {
            mMainText.setText(releaseLabel != null ? releaseLabel : mPullLabel);
            setMinimumHeight(offset);
            setVisibility(VISIBLE);
        }

        void refreshing() {
            mMainText.setText("正在加载...");
            setVisibility(VISIBLE);
        }

        void hide() {
            setMinimumHeight(0);
            setVisibility(GONE);
        }
    }
}
