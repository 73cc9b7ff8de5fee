/*
 * Binds the three views PosterListActivity marks with @Bind onto its fields by id:
 * findRequiredView fails when an id is missing from the layout, and castView converts each view to
 * the field's type.
 */
package com.belredex.qiandao;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belredex.qiandao.view.PageRecyclerView;

public class PosterListActivity$$ViewBinder<T extends com.belredex.qiandao.PosterListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = (TextView) finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (PageRecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeContainer'");
    target.mSwipeContainer = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_container, "field 'mSwipeContainer'");
  }

  /**
   * Sets the fields back to null; the activity's null checks on mSwipeContainer rely on this to
   * skip work after unbinding.
   */
  @Override public void unbind(T target) {
    target.imgBack = null;
    target.mRecyclerView = null;
    target.mSwipeContainer = null;
  }
}
