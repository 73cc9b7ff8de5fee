/*
 * Binds ChooseDeviceActivity's five view fields through ButterKnife's Finder. Each field is looked
 * up by its layout id as a required view, then cast to the field's type, with the field name given
 * for the error message if it is missing or of the wrong type. unbind sets the same five fields
 * back to null.
 */
package com.belredex.qiandao;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ChooseDeviceActivity$$ViewBinder<T extends ChooseDeviceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.tv_save, "field 'tvSave'");
    target.tvSave = finder.castView(view, R.id.tv_save, "field 'tvSave'");
    view = finder.findRequiredView(source, R.id.tv_receive, "field 'tvReceive'");
    target.tvReceive = finder.castView(view, R.id.tv_receive, "field 'tvReceive'");
    view = finder.findRequiredView(source, R.id.tv_add_all, "field 'tvAddAll'");
    target.tvAddAll = finder.castView(view, R.id.tv_add_all, "field 'tvAddAll'");
    view = finder.findRequiredView(source, R.id.ll_mian, "field 'llMian'");
    target.llMian = finder.castView(view, R.id.ll_mian, "field 'llMian'");
  }

  /**
   * After this, the target no longer holds references to the views it was bound to.
   */
  @Override public void unbind(T target) {
    target.imgBack = null;
    target.tvSave = null;
    target.tvReceive = null;
    target.tvAddAll = null;
    target.llMian = null;
  }
}
