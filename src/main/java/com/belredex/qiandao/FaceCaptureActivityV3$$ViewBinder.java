/*
 * Connects the activity's layout views to its annotated fields, and later clears them. bind looks
 * up each view by resource id in the given source through the Finder. Each lookup is required, so
 * a layout that lacks any of these ids stops binding with an error naming the quoted field. unbind
 * sets the same 21 fields back to null, so the activity no longer holds any of these views.
 */
package com.belredex.qiandao;

import android.view.View;

import butterknife.ButterKnife;

public class FaceCaptureActivityV3$$ViewBinder<T extends FaceCaptureActivityV3> implements ButterKnife.ViewBinder<T> {
  /**
   * The views are bound in a fixed order, and the first missing id aborts the rest. The quoted
   * "field '…'" text is used only to build that error message, so it has no effect when binding
   * succeeds.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // view serves as one scratch variable reused by every pair. The first line of each pair finds
    // the view. castView then converts it to the type the target field declares, so a layout view
    // of the wrong type fails here rather than when the activity first uses it.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_identify_before, "field 'tvIdentifyBefore'");
    target.tvIdentifyBefore = finder.castView(view, R.id.tv_identify_before, "field 'tvIdentifyBefore'");
    view = finder.findRequiredView(source, R.id.linear_identifing, "field 'linearIdentifing'");
    target.linearIdentifing = finder.castView(view, R.id.linear_identifing, "field 'linearIdentifing'");
    view = finder.findRequiredView(source, R.id.linear_identify_succeed, "field 'linearIdentifySucceed'");
    target.linearIdentifySucceed = finder.castView(view, R.id.linear_identify_succeed, "field 'linearIdentifySucceed'");
    view = finder.findRequiredView(source, R.id.linear_identify_fail, "field 'linearIdentifyFail'");
    target.linearIdentifyFail = finder.castView(view, R.id.linear_identify_fail, "field 'linearIdentifyFail'");
    view = finder.findRequiredView(source, R.id.tv_fail_content, "field 'tvFailContent'");
    target.tvFailContent = finder.castView(view, R.id.tv_fail_content, "field 'tvFailContent'");
    view = finder.findRequiredView(source, R.id.tv_facing, "field 'tvFacing'");
    target.tvFacing = finder.castView(view, R.id.tv_facing, "field 'tvFacing'");
    view = finder.findRequiredView(source, R.id.cameraSurface, "field 'mSurfaceView'");
    target.mSurfaceView = finder.castView(view, R.id.cameraSurface, "field 'mSurfaceView'");
    view = finder.findRequiredView(source, R.id.verityv2_bg, "field 'verityv2bg'");
    target.verityv2bg = finder.castView(view, R.id.verityv2_bg, "field 'verityv2bg'");
    view = finder.findRequiredView(source, R.id.qiehuan, "field 'qiehuan'");
    target.qiehuan = finder.castView(view, R.id.qiehuan, "field 'qiehuan'");
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.bgFrame, "field 'mBgFrame'");
    target.mBgFrame = finder.castView(view, R.id.bgFrame, "field 'mBgFrame'");
    view = finder.findRequiredView(source, R.id.codeview, "field 'codeview'");
    target.codeview = finder.castView(view, R.id.codeview, "field 'codeview'");
    view = finder.findRequiredView(source, R.id.iv_success_smeil, "field 'ivSuccessSmeil'");
    target.ivSuccessSmeil = finder.castView(view, R.id.iv_success_smeil, "field 'ivSuccessSmeil'");
    view = finder.findRequiredView(source, R.id.tv_success_content, "field 'tvSuccessContent'");
    target.tvSuccessContent = finder.castView(view, R.id.tv_success_content, "field 'tvSuccessContent'");
    view = finder.findRequiredView(source, R.id.tv_success_content1, "field 'tvSuccessContent1'");
    target.tvSuccessContent1 = finder.castView(view, R.id.tv_success_content1, "field 'tvSuccessContent1'");
    view = finder.findRequiredView(source, R.id.tv_success_content2, "field 'tvSuccessContent2'");
    target.tvSuccessContent2 = finder.castView(view, R.id.tv_success_content2, "field 'tvSuccessContent2'");
    view = finder.findRequiredView(source, R.id.iv1, "field 'iv1'");
    target.iv1 = finder.castView(view, R.id.iv1, "field 'iv1'");
    view = finder.findRequiredView(source, R.id.iv_anim, "field 'ivAnim'");
    target.ivAnim = finder.castView(view, R.id.iv_anim, "field 'ivAnim'");
    view = finder.findRequiredView(source, R.id.linear_identify_normal, "field 'beforNormalPannel'");
    // beforNormalPannel is declared as a plain View, so the found view is assigned directly with
    // no cast.
    target.beforNormalPannel = view;
    view = finder.findRequiredView(source, R.id.tv_normal_content, "field 'tvNormalContent'");
    target.tvNormalContent = finder.castView(view, R.id.tv_normal_content, "field 'tvNormalContent'");
  }

  /**
   * The activity calls this through ButterKnife.unbind in onDestroy. Afterwards each bound field
   * is null, which is why the activity's handler and identificationStatus check views for null
   * before touching them.
   */
  @Override
  public void unbind(T target) {
    target.tvTitle = null;
    target.tvIdentifyBefore = null;
    target.linearIdentifing = null;
    target.linearIdentifySucceed = null;
    target.linearIdentifyFail = null;
    target.tvFailContent = null;
    target.tvFacing = null;
    target.mSurfaceView = null;
    target.verityv2bg = null;
    target.qiehuan = null;
    target.imgBack = null;
    target.mBgFrame = null;
    target.codeview = null;
    target.ivSuccessSmeil = null;
    target.tvSuccessContent = null;
    target.tvSuccessContent1 = null;
    target.tvSuccessContent2 = null;
    target.iv1 = null;
    target.ivAnim = null;
    target.beforNormalPannel = null;
    target.tvNormalContent = null;
  }
}
