/*
 * Connects the fields of a MessageLogActivity to the views of its layout and releases them again.
 * bind looks up each view by its resource id in source through the ButterKnife finder, which fails
 * with the quoted field description if the view is absent. It then casts each view to the field's
 * declared type. unbind sets the same twelve fields back to null, so bind must run before the
 * activity touches any of them, and after unbind they all read null.
 */
package com.belredex.qiandao;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.library.PullToRefreshListView;

public class MessageLogActivity$$ViewBinder<T extends MessageLogActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string passed with each id names the field in any error raised for that
   * lookup, so a missing or wrongly typed view is reported by field name instead of failing later
   * at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.statEventTitle, "field 'statEventTitle'");
    target.statEventTitle = finder.castView(view, R.id.statEventTitle, "field 'statEventTitle'");
    view = finder.findRequiredView(source, R.id.menuBarTextView, "field 'menuBarTextView'");
    target.menuBarTextView = finder.castView(view, R.id.menuBarTextView, "field 'menuBarTextView'");
    view = finder.findRequiredView(source, R.id.btn_all_events, "field 'btnEventsAll'");
    target.btnEventsAll = finder.castView(view, R.id.btn_all_events, "field 'btnEventsAll'");
    view = finder.findRequiredView(source, R.id.btn_doing_events, "field 'btnEventsDoing'");
    target.btnEventsDoing = finder.castView(view, R.id.btn_doing_events, "field 'btnEventsDoing'");
    view = finder.findRequiredView(source, R.id.btn_done_events, "field 'btnEventsDone'");
    target.btnEventsDone = finder.castView(view, R.id.btn_done_events, "field 'btnEventsDone'");
    view = finder.findRequiredView(source, R.id.filter_edit, "field 'filterEdit'");
    target.filterEdit = finder.castView(view, R.id.filter_edit, "field 'filterEdit'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.view, "field 'btnView'");
    // btnView is declared as a plain View, so the found view is stored without a cast.
    target.btnView = view;
    view = finder.findRequiredView(source, R.id.menuBarTextView_all, "field 'menuBarTextViewAll'");
    target.menuBarTextViewAll = finder.castView(view, R.id.menuBarTextView_all, "field 'menuBarTextViewAll'");
    view = finder.findRequiredView(source, R.id.menu_ic, "field 'menuIc'");
    target.menuIc = finder.castView(view, R.id.menu_ic, "field 'menuIc'");
    view = finder.findRequiredView(source, R.id.spinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.spinner, "field 'spinner'");
  }

  /**
   * Clears exactly the fields set in bind, so the target keeps no references to its views
   * afterwards.
   */
  @Override public void unbind(T target) {
    target.imgBack = null;
    target.statEventTitle = null;
    target.menuBarTextView = null;
    target.btnEventsAll = null;
    target.btnEventsDoing = null;
    target.btnEventsDone = null;
    target.filterEdit = null;
    target.listView = null;
    target.btnView = null;
    target.menuBarTextViewAll = null;
    target.menuIc = null;
    target.spinner = null;
  }
}
