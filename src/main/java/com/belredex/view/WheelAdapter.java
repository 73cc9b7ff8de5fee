package com.belredex.view;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {
    /** Text of the item, or null outside 0..getItemsCount()-1. */
    String getItem(int index);

    int getItemsCount();

    /** Longest item text in characters, used to size the wheel. */
    int getMaximumLength();
}
