package com.belredex.view;

/**
 * Scroll position of an ObservableScrollView, as passed to View.onScrollChanged.
 */
public interface OnScrollChangedCallback {
    void onScroll(int l, int t);
}
