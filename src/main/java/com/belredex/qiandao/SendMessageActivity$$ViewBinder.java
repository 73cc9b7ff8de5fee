/*
 * Binds SendMessageActivity's five annotated view fields to their layout views and clears them
 * again.
 */
package com.belredex.qiandao;

import android.view.View;

import butterknife.ButterKnife;

public class SendMessageActivity$$ViewBinder<T extends com.belredex.qiandao.SendMessageActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each view by id as a required view and casts it to the field's type, keeping an error
   * label with the field name for each lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.tv_receive, "field 'tvReceive'");
    target.tvReceive = finder.castView(view, R.id.tv_receive, "field 'tvReceive'");
    view = finder.findRequiredView(source, R.id.et_message, "field 'etMessage'");
    target.etMessage = finder.castView(view, R.id.et_message, "field 'etMessage'");
    view = finder.findRequiredView(source, R.id.iv_add_revice, "field 'ivAddRevice'");
    target.ivAddRevice = finder.castView(view, R.id.iv_add_revice, "field 'ivAddRevice'");
    view = finder.findRequiredView(source, R.id.tv_send, "field 'tvSend'");
    target.tvSend = finder.castView(view, R.id.tv_send, "field 'tvSend'");
  }

  /**
   * Nulls every bound field so the activity no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.imgBack = null;
    target.tvReceive = null;
    target.etMessage = null;
    target.ivAddRevice = null;
    target.tvSend = null;
  }
}
