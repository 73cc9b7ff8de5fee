/*
 * Fills the activity's view fields from its layout and clears them again, using the ButterKnife
 * finder. `bind` looks up each required view by id and casts it to the type of the matching field
 * on the target. `unbind` sets the same eleven fields back to null, so the target no longer refers
 * to those views. `bind` has to run before the activity uses any of these fields.
 */
package com.belredex.qiandao;

import android.view.View;

import butterknife.ButterKnife;

/**
 * The bound type is a type parameter limited to `SiginModeActivity`, so the binder can write that
 * class's package-visible fields directly. It works for the activity or any subclass of it.
 */
public class SiginModeActivity$$ViewBinder<T extends SiginModeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For each field, `findRequiredView` searches `source` for the id, and `castView` converts the
   * view to the field's declared type. The quoted field description is the text ButterKnife puts
   * in the error it raises when a view is missing or has another type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // A single local variable holds each looked-up view until it is cast and stored.
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.rl_change_sign_off_state, "field 'rlChangeSignOffState'");
    target.rlChangeSignOffState = finder.castView(view, R.id.rl_change_sign_off_state, "field 'rlChangeSignOffState'");
    view = finder.findRequiredView(source, R.id.rl_change_sign_on_state, "field 'rlChangeSignOnState'");
    target.rlChangeSignOnState = finder.castView(view, R.id.rl_change_sign_on_state, "field 'rlChangeSignOnState'");
    view = finder.findRequiredView(source, R.id.rl_change_sign_state, "field 'rlChangeSignState'");
    target.rlChangeSignState = finder.castView(view, R.id.rl_change_sign_state, "field 'rlChangeSignState'");
    view = finder.findRequiredView(source, R.id.selectEventLabel, "field 'selectEventLabel'");
    target.selectEventLabel = finder.castView(view, R.id.selectEventLabel, "field 'selectEventLabel'");
    view = finder.findRequiredView(source, R.id.img_chenge_network_state, "field 'imgChengeNetworkState'");
    target.imgChengeNetworkState = finder.castView(view, R.id.img_chenge_network_state, "field 'imgChengeNetworkState'");
    view = finder.findRequiredView(source, R.id.box_smart, "field 'boxSmart'");
    target.boxSmart = finder.castView(view, R.id.box_smart, "field 'boxSmart'");
    view = finder.findRequiredView(source, R.id.img_chenge_on_network_state, "field 'imgChengeOnNetworkState'");
    target.imgChengeOnNetworkState = finder.castView(view, R.id.img_chenge_on_network_state, "field 'imgChengeOnNetworkState'");
    view = finder.findRequiredView(source, R.id.box_on, "field 'boxOn'");
    target.boxOn = finder.castView(view, R.id.box_on, "field 'boxOn'");
    view = finder.findRequiredView(source, R.id.img_chenge_off_network_state, "field 'imgChengeOffNetworkState'");
    target.imgChengeOffNetworkState = finder.castView(view, R.id.img_chenge_off_network_state, "field 'imgChengeOffNetworkState'");
    view = finder.findRequiredView(source, R.id.box_off, "field 'boxOff'");
    target.boxOff = finder.castView(view, R.id.box_off, "field 'boxOff'");
  }

  /**
   * Unbinding touches only the target's fields and does not look up views. It clears exactly the
   * fields that `bind` set.
   */
  @Override public void unbind(T target) {
    target.imgBack = null;
    target.rlChangeSignOffState = null;
    target.rlChangeSignOnState = null;
    target.rlChangeSignState = null;
    target.selectEventLabel = null;
    target.imgChengeNetworkState = null;
    target.boxSmart = null;
    target.imgChengeOnNetworkState = null;
    target.boxOn = null;
    target.imgChengeOffNetworkState = null;
    target.boxOff = null;
  }
}
