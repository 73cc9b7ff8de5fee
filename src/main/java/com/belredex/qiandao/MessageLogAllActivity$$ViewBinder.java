/*
 * Connects the activity's annotated view fields to the views in its layout, and releases them
 * again. bind looks up each of seven IDs in the source, casts the view to the field's type and
 * stores it on the target. unbind sets the same seven fields back to null. Butter Knife uses the
 * quoted field names as descriptions in the error it raises when a view is missing or has the
 * wrong type.
 */
package com.belredex.qiandao;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.library.PullToRefreshListView;

public class MessageLogAllActivity$$ViewBinder<T extends MessageLogAllActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the ID is absent, so every bound
    // field is non-null once bind returns.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = (TextView) finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.statEventTitle, "field 'statEventTitle'");
    target.statEventTitle = (TextView) finder.castView(view, R.id.statEventTitle, "field 'statEventTitle'");
    view = finder.findRequiredView(source, R.id.menuBarTextView_all, "field 'menuBarTextViewAll'");
    target.menuBarTextViewAll = (TextView) finder.castView(view, R.id.menuBarTextView_all, "field 'menuBarTextViewAll'");
    view = finder.findRequiredView(source, R.id.menuBarTextView, "field 'menuBarTextView'");
    target.menuBarTextView = (ImageView) finder.castView(view, R.id.menuBarTextView, "field 'menuBarTextView'");
    view = finder.findRequiredView(source, R.id.filter_edit, "field 'filterEdit'");
    target.filterEdit = (EditText) finder.castView(view, R.id.filter_edit, "field 'filterEdit'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (PullToRefreshListView) finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.spinner, "field 'spinner'");
    target.spinner = (Spinner) finder.castView(view, R.id.spinner, "field 'spinner'");
  }

  /**
   * Drops every reference taken in bind so the views can be released; the target must not use
   * these fields afterwards.
   */
  @Override public void unbind(T target) {
    target.imgBack = null;
    target.statEventTitle = null;
    target.menuBarTextViewAll = null;
    target.menuBarTextView = null;
    target.filterEdit = null;
    target.listView = null;
    target.spinner = null;
  }
}
