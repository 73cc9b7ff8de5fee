package com.belredex.qiandao.view;

/**
 * Wheel item click listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel WheelView control
     * @param item  item index
     */
    void onItemClicked(WheelView wheel, int item);
}
