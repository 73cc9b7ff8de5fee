/*
 * Binds the sign-in activity's view fields to the views in its layout and clears them again. bind
 * looks up each view id in the given source, casts it to the field's declared type where needed,
 * and stores it on the target activity. It also routes back-button clicks to the activity's
 * onClick. unbind nulls the same fields, so bind must run before any field is used and unbind
 * should follow only once the views are no longer needed.
 */
package com.belredex.qiandao;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class RfidQRSignInActivity$$ViewBinder<T extends com.belredex.qiandao.RfidQRSignInActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails with a descriptive message naming the field if the id is absent
   * from the source. So a layout that drops any of these ids breaks binding as a whole, not just
   * one field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_fail_msg, "field 'tvFailMsg'");
    target.tvFailMsg = finder.castView(view, R.id.tv_fail_msg, "field 'tvFailMsg'");
    view = finder.findRequiredView(source, R.id.tv_user_realname, "field 'tvUserRealName'");
    target.tvUserRealName = finder.castView(view, R.id.tv_user_realname, "field 'tvUserRealName'");
    view = finder.findRequiredView(source, R.id.tv_user_company, "field 'tvUserCompany'");
    target.tvUserCompany = finder.castView(view, R.id.tv_user_company, "field 'tvUserCompany'");
    view = finder.findRequiredView(source, R.id.ll_sign_suceess_pannel, "field 'llSignSuccessPanel'");
    // The panel fields are declared as plain View, so the found view is stored directly without a
    // castView step.
    target.llSignSuccessPanel = view;
    view = finder.findRequiredView(source, R.id.ll_sign_fail_pannel, "field 'llSignFailPanel'");
    target.llSignFailPanel = view;
    view = finder.findRequiredView(source, R.id.ll_sign_normal_pannel, "field 'llSignNormalPanel'");
    target.llSignNormalPanel = view;
    view = finder.findRequiredView(source, R.id.editCode, "field 'editCode'");
    target.editCode = finder.castView(view, R.id.editCode, "field 'editCode'");
    view = finder.findRequiredView(source, R.id.ll_sign_loading_pannel, "field 'llSignLoadingPanel'");
    target.llSignLoadingPanel = view;
    view = finder.findRequiredView(source, R.id.rlDesPannel, "field 'rlDesPannel'");
    target.rlDesPannel = view;
    view = finder.findRequiredView(source, R.id.tvPartSignCount, "field 'tvPartSignCount'");
    target.tvPartSignCount = finder.castView(view, R.id.tvPartSignCount, "field 'tvPartSignCount'");
    view = finder.findRequiredView(source, R.id.tvPartScanCount, "field 'tvPartScanCount'");
    target.tvPartScanCount = finder.castView(view, R.id.tvPartScanCount, "field 'tvPartScanCount'");
    view = finder.findRequiredView(source, R.id.tvInfo, "field 'tvInfo'");
    target.tvInfo = finder.castView(view, R.id.tvInfo, "field 'tvInfo'");
    view = finder.findRequiredView(source, R.id.tv_event_title, "field 'tvEventTitle'");
    target.tvEventTitle = finder.castView(view, R.id.tv_event_title, "field 'tvEventTitle'");
    view = finder.findRequiredView(source, R.id.tvUploadCount, "field 'tvUploadCount'");
    target.tvUploadCount = finder.castView(view, R.id.tvUploadCount, "field 'tvUploadCount'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    // The debouncing listener ignores clicks that arrive in quick succession. A rapid double tap
    // on the back button therefore reaches the activity's onClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Releases the references set in bind so the activity's view hierarchy is not held through these
   * fields. The back-button listener set in bind is left in place.
   */
  @Override public void unbind(T target) {
    target.tvFailMsg = null;
    target.tvUserRealName = null;
    target.tvUserCompany = null;
    target.llSignSuccessPanel = null;
    target.llSignFailPanel = null;
    target.llSignNormalPanel = null;
    target.editCode = null;
    target.llSignLoadingPanel = null;
    target.rlDesPannel = null;
    target.tvPartSignCount = null;
    target.tvPartScanCount = null;
    target.tvInfo = null;
    target.tvEventTitle = null;
    target.tvUploadCount = null;
  }
}
