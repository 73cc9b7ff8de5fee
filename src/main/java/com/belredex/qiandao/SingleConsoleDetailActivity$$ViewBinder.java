/*
 * Connects each view field of the single device-log detail screen to its view in the layout, and
 * later releases those fields. bind looks up every id through the Finder as a required view and
 * casts it to the field's declared type. The two divider fields are the exception: they keep the
 * plain View. unbind sets the same eighteen fields back to null. It is meant to run after bind,
 * once the views are no longer needed.
 */
package com.belredex.qiandao;

import android.view.View;

import butterknife.ButterKnife;

/**
 * The type bound T lets one binder serve the activity or any subclass, since the fields are
 * reached through the target parameter.
 */
public class SingleConsoleDetailActivity$$ViewBinder<T extends SingleConsoleDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required. The quoted text names the field in the error raised when the id is
    // absent from source, so a layout without one of these ids fails here instead of leaving a
    // null field.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    // castView infers its target type from the field being assigned, so a layout view of a
    // different class than the field fails at this point.
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.statEventTitle, "field 'statEventTitle'");
    target.statEventTitle = finder.castView(view, R.id.statEventTitle, "field 'statEventTitle'");
    view = finder.findRequiredView(source, R.id.check_spot_top_layout, "field 'checkSpotTopLayout'");
    target.checkSpotTopLayout = finder.castView(view, R.id.check_spot_top_layout, "field 'checkSpotTopLayout'");
    view = finder.findRequiredView(source, R.id.image_device_type, "field 'imageDeviceType'");
    target.imageDeviceType = finder.castView(view, R.id.image_device_type, "field 'imageDeviceType'");
    view = finder.findRequiredView(source, R.id.device_name, "field 'deviceName'");
    target.deviceName = finder.castView(view, R.id.device_name, "field 'deviceName'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tv_spot_name, "field 'tvSpotName'");
    target.tvSpotName = finder.castView(view, R.id.tv_spot_name, "field 'tvSpotName'");
    view = finder.findRequiredView(source, R.id.tv_login_name, "field 'tvLoginName'");
    target.tvLoginName = finder.castView(view, R.id.tv_login_name, "field 'tvLoginName'");
    view = finder.findRequiredView(source, R.id.tv_spot_count, "field 'tvSpotCount'");
    target.tvSpotCount = finder.castView(view, R.id.tv_spot_count, "field 'tvSpotCount'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.tv_mobile, "field 'tvMobile'");
    target.tvMobile = finder.castView(view, R.id.tv_mobile, "field 'tvMobile'");
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = finder.castView(view, R.id.count, "field 'count'");
    view = finder.findRequiredView(source, R.id.siginaddress, "field 'siginaddress'");
    target.siginaddress = finder.castView(view, R.id.siginaddress, "field 'siginaddress'");
    view = finder.findRequiredView(source, R.id.tv_sigin_count, "field 'tvSiginCount'");
    target.tvSiginCount = finder.castView(view, R.id.tv_sigin_count, "field 'tvSiginCount'");
    view = finder.findRequiredView(source, R.id.sigin_count, "field 'siginCount'");
    target.siginCount = finder.castView(view, R.id.sigin_count, "field 'siginCount'");
    view = finder.findRequiredView(source, R.id.line, "field 'line'");
    // The divider fields are declared as View, so the found view is assigned without a cast.
    target.line = view;
    view = finder.findRequiredView(source, R.id.line1, "field 'line1'");
    target.line1 = view;
  }

  @Override
  public void unbind(T target) {
    // Clearing every bound field drops the activity's references to its views. Any field read
    // after unbind is null.
    target.imgBack = null;
    target.statEventTitle = null;
    target.checkSpotTopLayout = null;
    target.imageDeviceType = null;
    target.deviceName = null;
    target.tvTime = null;
    target.tvStatus = null;
    target.tvSpotName = null;
    target.tvLoginName = null;
    target.tvSpotCount = null;
    target.name = null;
    target.tvMobile = null;
    target.count = null;
    target.siginaddress = null;
    target.tvSiginCount = null;
    target.siginCount = null;
    target.line = null;
    target.line1 = null;
  }
}
