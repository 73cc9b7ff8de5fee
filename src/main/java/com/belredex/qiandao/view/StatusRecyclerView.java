package com.belredex.qiandao.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Base RecyclerView of the paged lists (PageRecyclerView).
 */
public class StatusRecyclerView extends RecyclerView {

    public StatusRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
