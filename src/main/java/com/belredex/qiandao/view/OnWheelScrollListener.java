package com.belredex.qiandao.view;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel starts to scroll
 * <p>The onScrollingFinished() method is called when the wheel finishes to scroll
 * 当用户正在滚动时候的主动状态监听器
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started
     *
     * @param wheel the wheel view which started
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling finished
     *
     * @param wheel the wheel view which finished
     */
    void onScrollingFinished(WheelView wheel);
}
