/*
 * Connects MergeCardEventUserActivity to its inflated layout. bind looks up each view it needs by
 * resource id, casts it to the type of the matching activity field and stores it there. It also
 * attaches click listeners to the option rows and the two dialog buttons; each listener forwards
 * the clicked view to onViewClick or closeClick on the activity, which then switch on that view's
 * id. unbind later sets the stored view fields back to null so the activity no longer refers to
 * them. bind has to run after the layout is set on the activity, because every lookup is required
 * and fails when its id is absent.
 */
package com.belredex.qiandao;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The type parameter lets one binder serve MergeCardEventUserActivity or any subclass of it, since
 * it only reaches fields and methods that such a target has.
 */
public class MergeCardEventUserActivity$$ViewBinder<T extends MergeCardEventUserActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs the lookups in a fixed sequence. source is the object the finder searches; here it is the
   * activity itself, passed by ButterKnife.bind(this). The first id that cannot be found stops
   * binding with an error whose message uses the quoted description, so any fields after it stay
   * unset.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener below captures target, not this
    // variable, so reassigning it for the next id does not change what an earlier listener calls.
    View view;
    // Value text views for the five compared fields come in pairs, one for the old record and one
    // for the card record. castView converts the found View to the TextView type of the field and
    // fails with the description if the layout holds a different type under that id.
    view = finder.findRequiredView(source, R.id.tv_old_realname, "field 'tv_old_realname'");
    target.tv_old_realname = finder.castView(view, R.id.tv_old_realname, "field 'tv_old_realname'");
    view = finder.findRequiredView(source, R.id.tv_new_realname, "field 'tv_new_realname'");
    target.tv_new_realname = finder.castView(view, R.id.tv_new_realname, "field 'tv_new_realname'");
    view = finder.findRequiredView(source, R.id.tv_old_mobile, "field 'tv_old_mobile'");
    target.tv_old_mobile = finder.castView(view, R.id.tv_old_mobile, "field 'tv_old_mobile'");
    view = finder.findRequiredView(source, R.id.tv_new_mobile, "field 'tv_new_mobile'");
    target.tv_new_mobile = finder.castView(view, R.id.tv_new_mobile, "field 'tv_new_mobile'");
    view = finder.findRequiredView(source, R.id.tv_old_company, "field 'tv_old_company'");
    target.tv_old_company = finder.castView(view, R.id.tv_old_company, "field 'tv_old_company'");
    view = finder.findRequiredView(source, R.id.tv_new_company, "field 'tv_new_company'");
    target.tv_new_company = finder.castView(view, R.id.tv_new_company, "field 'tv_new_company'");
    view = finder.findRequiredView(source, R.id.tv_old_pos, "field 'tv_old_pos'");
    target.tv_old_pos = finder.castView(view, R.id.tv_old_pos, "field 'tv_old_pos'");
    view = finder.findRequiredView(source, R.id.tv_new_pos, "field 'tv_new_pos'");
    target.tv_new_pos = finder.castView(view, R.id.tv_new_pos, "field 'tv_new_pos'");
    view = finder.findRequiredView(source, R.id.tv_old_email, "field 'tv_old_email'");
    target.tv_old_email = finder.castView(view, R.id.tv_old_email, "field 'tv_old_email'");
    view = finder.findRequiredView(source, R.id.tv_new_email, "field 'tv_new_email'");
    target.tv_new_email = finder.castView(view, R.id.tv_new_email, "field 'tv_new_email'");
    // Each of the ten rl_ rows gets both a field and a click listener, which is why its
    // description names the method as well. DebouncingOnClickListener drops a repeated click that
    // arrives before it re-enables itself, so a fast double tap on a row is handled once.
    view = finder.findRequiredView(source, R.id.rl_new_pos, "field 'rl_new_pos' and method 'onViewClick'");
    target.rl_new_pos = finder.castView(view, R.id.rl_new_pos, "field 'rl_new_pos'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // Passes the row itself, so onViewClick can tell from its id which of the rows was
          // tapped.
          target.onViewClick(p0);
        }
      });
    // Same pattern as the row above: only the id and the target field differ, and all ten rows
    // share the one handler.
    view = finder.findRequiredView(source, R.id.rl_old_pos, "field 'rl_old_pos' and method 'onViewClick'");
    target.rl_old_pos = finder.castView(view, R.id.rl_old_pos, "field 'rl_old_pos'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_old_realname, "field 'rl_old_realname' and method 'onViewClick'");
    target.rl_old_realname = finder.castView(view, R.id.rl_old_realname, "field 'rl_old_realname'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_new_realname, "field 'rl_new_realname' and method 'onViewClick'");
    target.rl_new_realname = finder.castView(view, R.id.rl_new_realname, "field 'rl_new_realname'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_old_mobile, "field 'rl_old_mobile' and method 'onViewClick'");
    target.rl_old_mobile = finder.castView(view, R.id.rl_old_mobile, "field 'rl_old_mobile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_new_mobile, "field 'rl_new_mobile' and method 'onViewClick'");
    target.rl_new_mobile = finder.castView(view, R.id.rl_new_mobile, "field 'rl_new_mobile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_old_company, "field 'rl_old_company' and method 'onViewClick'");
    target.rl_old_company = finder.castView(view, R.id.rl_old_company, "field 'rl_old_company'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_new_company, "field 'rl_new_company' and method 'onViewClick'");
    target.rl_new_company = finder.castView(view, R.id.rl_new_company, "field 'rl_new_company'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_old_email, "field 'rl_old_email' and method 'onViewClick'");
    target.rl_old_email = finder.castView(view, R.id.rl_old_email, "field 'rl_old_email'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_new_email, "field 'rl_new_email' and method 'onViewClick'");
    target.rl_new_email = finder.castView(view, R.id.rl_new_email, "field 'rl_new_email'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClick(p0);
        }
      });
    // The iv_ icons are bound without listeners, so taps land on the surrounding rows. The
    // activity uses the selected state of these icons to record which value was chosen.
    view = finder.findRequiredView(source, R.id.iv_old_realname, "field 'iv_old_realname'");
    target.iv_old_realname = finder.castView(view, R.id.iv_old_realname, "field 'iv_old_realname'");
    view = finder.findRequiredView(source, R.id.iv_new_realname, "field 'iv_new_realname'");
    target.iv_new_realname = finder.castView(view, R.id.iv_new_realname, "field 'iv_new_realname'");
    view = finder.findRequiredView(source, R.id.iv_old_mobile, "field 'iv_old_mobile'");
    target.iv_old_mobile = finder.castView(view, R.id.iv_old_mobile, "field 'iv_old_mobile'");
    view = finder.findRequiredView(source, R.id.iv_new_mobile, "field 'iv_new_mobile'");
    target.iv_new_mobile = finder.castView(view, R.id.iv_new_mobile, "field 'iv_new_mobile'");
    view = finder.findRequiredView(source, R.id.iv_old_company, "field 'iv_old_company'");
    target.iv_old_company = finder.castView(view, R.id.iv_old_company, "field 'iv_old_company'");
    view = finder.findRequiredView(source, R.id.iv_new_company, "field 'iv_new_company'");
    target.iv_new_company = finder.castView(view, R.id.iv_new_company, "field 'iv_new_company'");
    view = finder.findRequiredView(source, R.id.iv_old_email, "field 'iv_old_email'");
    target.iv_old_email = finder.castView(view, R.id.iv_old_email, "field 'iv_old_email'");
    view = finder.findRequiredView(source, R.id.iv_new_email, "field 'iv_new_email'");
    target.iv_new_email = finder.castView(view, R.id.iv_new_email, "field 'iv_new_email'");
    view = finder.findRequiredView(source, R.id.iv_old_pos, "field 'iv_old_pos'");
    target.iv_old_pos = finder.castView(view, R.id.iv_old_pos, "field 'iv_old_pos'");
    view = finder.findRequiredView(source, R.id.iv_new_pos, "field 'iv_new_pos'");
    target.iv_new_pos = finder.castView(view, R.id.iv_new_pos, "field 'iv_new_pos'");
    view = finder.findRequiredView(source, R.id.iv_close, "field 'iv_close'");
    target.iv_close = finder.castView(view, R.id.iv_close, "field 'iv_close'");
    // Label text views that the activity fills with the field display names, each prefixed by the
    // original or card marker.
    view = finder.findRequiredView(source, R.id.old_realname, "field 'old_realname'");
    target.old_realname = finder.castView(view, R.id.old_realname, "field 'old_realname'");
    view = finder.findRequiredView(source, R.id.new_realname, "field 'new_realname'");
    target.new_realname = finder.castView(view, R.id.new_realname, "field 'new_realname'");
    view = finder.findRequiredView(source, R.id.old_mobile, "field 'old_mobile'");
    target.old_mobile = finder.castView(view, R.id.old_mobile, "field 'old_mobile'");
    view = finder.findRequiredView(source, R.id.new_mobile, "field 'new_mobile'");
    target.new_mobile = finder.castView(view, R.id.new_mobile, "field 'new_mobile'");
    view = finder.findRequiredView(source, R.id.old_company, "field 'old_company'");
    target.old_company = finder.castView(view, R.id.old_company, "field 'old_company'");
    view = finder.findRequiredView(source, R.id.new_company, "field 'new_company'");
    target.new_company = finder.castView(view, R.id.new_company, "field 'new_company'");
    view = finder.findRequiredView(source, R.id.old_email, "field 'old_email'");
    target.old_email = finder.castView(view, R.id.old_email, "field 'old_email'");
    view = finder.findRequiredView(source, R.id.new_email, "field 'new_email'");
    target.new_email = finder.castView(view, R.id.new_email, "field 'new_email'");
    view = finder.findRequiredView(source, R.id.old_pos, "field 'old_pos'");
    target.old_pos = finder.castView(view, R.id.old_pos, "field 'old_pos'");
    view = finder.findRequiredView(source, R.id.new_pos, "field 'new_pos'");
    target.new_pos = finder.castView(view, R.id.new_pos, "field 'new_pos'");
    // The five group containers are kept as plain View, so no cast is needed; the activity only
    // changes their visibility.
    view = finder.findRequiredView(source, R.id.ll_pos_layout, "field 'll_pos_layout'");
    target.ll_pos_layout = view;
    view = finder.findRequiredView(source, R.id.ll_realname_layout, "field 'll_realname_layout'");
    target.ll_realname_layout = view;
    view = finder.findRequiredView(source, R.id.ll_mobile_layout, "field 'll_mobile_layout'");
    target.ll_mobile_layout = view;
    view = finder.findRequiredView(source, R.id.ll_email_layout, "field 'll_email_layout'");
    target.ll_email_layout = view;
    view = finder.findRequiredView(source, R.id.ll_company_layout, "field 'll_company_layout'");
    target.ll_company_layout = view;
    // The cancel button is both stored and wired, and its clicks go to closeClick instead of
    // onViewClick.
    view = finder.findRequiredView(source, R.id.dialog_cancel, "field 'dialog_cancel' and method 'closeClick'");
    target.dialog_cancel = finder.castView(view, R.id.dialog_cancel, "field 'dialog_cancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // closeClick finishes the activity without setting a result.
          target.closeClick(p0);
        }
      });
    // The submit button is looked up only to attach a listener. No activity field holds it, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.dialog_submit, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // Submit shares onViewClick with the rows, and that method tells them apart by the view
          // id.
          target.onViewClick(p0);
        }
      });
  }

  /**
   * Clears each field that bind assigned, in the same groups, so the activity stops holding its
   * views. The click listeners set on the views are not removed here.
   */
  @Override
  public void unbind(T target) {
    target.tv_old_realname = null;
    target.tv_new_realname = null;
    target.tv_old_mobile = null;
    target.tv_new_mobile = null;
    target.tv_old_company = null;
    target.tv_new_company = null;
    target.tv_old_pos = null;
    target.tv_new_pos = null;
    target.tv_old_email = null;
    target.tv_new_email = null;
    target.rl_new_pos = null;
    target.rl_old_pos = null;
    target.rl_old_realname = null;
    target.rl_new_realname = null;
    target.rl_old_mobile = null;
    target.rl_new_mobile = null;
    target.rl_old_company = null;
    target.rl_new_company = null;
    target.rl_old_email = null;
    target.rl_new_email = null;
    target.iv_old_realname = null;
    target.iv_new_realname = null;
    target.iv_old_mobile = null;
    target.iv_new_mobile = null;
    target.iv_old_company = null;
    target.iv_new_company = null;
    target.iv_old_email = null;
    target.iv_new_email = null;
    target.iv_old_pos = null;
    target.iv_new_pos = null;
    target.iv_close = null;
    target.old_realname = null;
    target.new_realname = null;
    target.old_mobile = null;
    target.new_mobile = null;
    target.old_company = null;
    target.new_company = null;
    target.old_email = null;
    target.new_email = null;
    target.old_pos = null;
    target.new_pos = null;
    target.ll_pos_layout = null;
    target.ll_realname_layout = null;
    target.ll_mobile_layout = null;
    target.ll_email_layout = null;
    target.ll_company_layout = null;
    target.dialog_cancel = null;
  }
}
