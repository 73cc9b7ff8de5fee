/*
 * Connects the thirteen view fields of FaceCaptureActivityV2 to the views of its layout by
 * resource id, and clears them again, following ButterKnife's ViewBinder contract. bind runs on
 * each ButterKnife.bind call on the activity and unbind runs from ButterKnife.unbind, so the
 * activity's view fields are non-null only between those two calls.
 */
package com.belredex.qiandao;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The type bound lets one binder serve FaceCaptureActivityV2 and any subclass. It writes the
 * target's package-visible fields directly, so each field name and declared type used here must
 * match the activity.
 */
public class FaceCaptureActivityV2$$ViewBinder<T extends FaceCaptureActivityV2> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view goes through the same two steps. findRequiredView looks the id up in source and
   * fails when it is absent. castView then casts the view to the field's type. The quoted text
   * names the field for the finder's error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = (View) finder.findRequiredView(source, R.id.tv_identify_before, "field 'tvIdentifyBefore'");
    target.tvIdentifyBefore = (TextView) finder.castView(view, R.id.tv_identify_before, "field 'tvIdentifyBefore'");
    view = (View) finder.findRequiredView(source, R.id.linear_identifing, "field 'linearIdentifing'");
    target.linearIdentifing = (LinearLayout) finder.castView(view, R.id.linear_identifing, "field 'linearIdentifing'");
    view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = (View) finder.findRequiredView(source, R.id.compang, "field 'compang'");
    target.compang = (TextView) finder.castView(view, R.id.compang, "field 'compang'");
    view = (View) finder.findRequiredView(source, R.id.linear_identify_succeed, "field 'linearIdentifySucceed'");
    target.linearIdentifySucceed = (LinearLayout) finder.castView(view, R.id.linear_identify_succeed, "field 'linearIdentifySucceed'");
    view = (View) finder.findRequiredView(source, R.id.linear_identify_fail, "field 'linearIdentifyFail'");
    target.linearIdentifyFail = (LinearLayout) finder.castView(view, R.id.linear_identify_fail, "field 'linearIdentifyFail'");
    view = (View) finder.findRequiredView(source, R.id.tv_fail_content, "field 'tvFailContent'");
    target.tvFailContent = (TextView) finder.castView(view, R.id.tv_fail_content, "field 'tvFailContent'");
    view = (View) finder.findRequiredView(source, R.id.cameraSurface, "field 'mSurfaceView'");
    target.mSurfaceView = (SurfaceView) finder.castView(view, R.id.cameraSurface, "field 'mSurfaceView'");
    view = (View) finder.findRequiredView(source, R.id.verityv2_bg, "field 'verityv2bg'");
    target.verityv2bg = (ImageView) finder.castView(view, R.id.verityv2_bg, "field 'verityv2bg'");
    view = (View) finder.findRequiredView(source, R.id.qiehuan, "field 'qiehuan'");
    target.qiehuan = (ImageView) finder.castView(view, R.id.qiehuan, "field 'qiehuan'");
    // img_back is cast to TextView, not ImageView, so the layout element with that id must be a
    // TextView or a subclass of it.
    view = (View) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = (TextView) finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = (View) finder.findRequiredView(source, R.id.bgFrame, "field 'mBgFrame'");
    target.mBgFrame = (ImageView) finder.castView(view, R.id.bgFrame, "field 'mBgFrame'");
  }

  /**
   * Sets every field assigned in bind back to null, so the activity no longer holds its views. Any
   * callback that runs after this sees null, which is why several of the activity's handlers check
   * these fields before using them.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvIdentifyBefore = null;
    target.linearIdentifing = null;
    target.name = null;
    target.compang = null;
    target.linearIdentifySucceed = null;
    target.linearIdentifyFail = null;
    target.tvFailContent = null;
    target.mSurfaceView = null;
    target.verityv2bg = null;
    target.qiehuan = null;
    target.imgBack = null;
    target.mBgFrame = null;
  }
}
