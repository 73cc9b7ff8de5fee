/*
 * Connects WebActivity's five bound view fields to the views in its inflated layout, and
 * disconnects them again. bind finds each id in source through the finder, casts it to the field's
 * type and assigns it. unbind nulls the same fields so the activity stops holding the views.
 */
package com.belredex.qiandao;

import android.view.View;

import butterknife.ButterKnife;

public class WebActivity$$ViewBinder<T extends WebActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent; the quoted field
    // name labels that error.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.statEventTitle, "field 'statEventTitle'");
    target.statEventTitle = finder.castView(view, R.id.statEventTitle, "field 'statEventTitle'");
    view = finder.findRequiredView(source, R.id.selectEventLabel, "field 'selectEventLabel'");
    target.selectEventLabel = finder.castView(view, R.id.selectEventLabel, "field 'selectEventLabel'");
    view = finder.findRequiredView(source, R.id.check_spot_top_layout, "field 'checkSpotTopLayout'");
    target.checkSpotTopLayout = finder.castView(view, R.id.check_spot_top_layout, "field 'checkSpotTopLayout'");
    view = finder.findRequiredView(source, R.id.weblist, "field 'weblist'");
    target.weblist = finder.castView(view, R.id.weblist, "field 'weblist'");
  }

  @Override public void unbind(T target) {
    target.imgBack = null;
    target.statEventTitle = null;
    target.selectEventLabel = null;
    target.checkSpotTopLayout = null;
    target.weblist = null;
  }
}
