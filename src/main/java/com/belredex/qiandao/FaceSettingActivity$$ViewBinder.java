/*
 * Connects each widget field of a FaceSettingActivity to its view in the layout, and later
 * releases those fields. bind looks up each view by resource id through the Finder, casts it to
 * the field's declared type and stores it on the target. unbind sets the same eighteen fields back
 * to null. The two methods must list exactly the same fields, so a field added to one has to be
 * added to the other.
 */
package com.belredex.qiandao;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

public class FaceSettingActivity$$ViewBinder<T extends FaceSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the Finder searches for views. Each lookup passes a description such as
   * "field 'imgBack'", which names the field the Finder reports when a required view is absent.
   * Lookups run in declaration order, so a missing view stops binding at that field and leaves the
   * later fields unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup because each view is cast and stored straight away.
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.selectEventLabel, "field 'selectEventLabel'");
    target.selectEventLabel = finder.castView(view, R.id.selectEventLabel, "field 'selectEventLabel'");
    view = finder.findRequiredView(source, R.id.sign_success_edt, "field 'signSuccessEdt'");
    target.signSuccessEdt = finder.castView(view, R.id.sign_success_edt, "field 'signSuccessEdt'");
    view = finder.findRequiredView(source, R.id.resign_edt, "field 'resignEdt'");
    target.resignEdt = finder.castView(view, R.id.resign_edt, "field 'resignEdt'");
    view = finder.findRequiredView(source, R.id.no_find_edt, "field 'noFindEdt'");
    target.noFindEdt = finder.castView(view, R.id.no_find_edt, "field 'noFindEdt'");
    view = finder.findRequiredView(source, R.id.not_list_edt, "field 'notListEdt'");
    target.notListEdt = finder.castView(view, R.id.not_list_edt, "field 'notListEdt'");
    view = finder.findRequiredView(source, R.id.facing_edt, "field 'facingEdt'");
    target.facingEdt = finder.castView(view, R.id.facing_edt, "field 'facingEdt'");
    view = finder.findRequiredView(source, R.id.face_before_edt, "field 'faceBeforeEdt'");
    target.faceBeforeEdt = finder.castView(view, R.id.face_before_edt, "field 'faceBeforeEdt'");
    view = finder.findRequiredView(source, R.id.delay_edt, "field 'delayEdt'");
    target.delayEdt = finder.castView(view, R.id.delay_edt, "field 'delayEdt'");
    view = finder.findRequiredView(source, R.id.face_count_edt, "field 'faceCountEdt'");
    target.faceCountEdt = finder.castView(view, R.id.face_count_edt, "field 'faceCountEdt'");
    view = finder.findRequiredView(source, R.id.face_count_count_edt, "field 'faceCountCountEdt'");
    target.faceCountCountEdt = finder.castView(view, R.id.face_count_count_edt, "field 'faceCountCountEdt'");
    // The resource id face_rate and the field faceRateEdt have different names; the description
    // string follows the field name.
    view = finder.findRequiredView(source, R.id.face_rate, "field 'faceRateEdt'");
    target.faceRateEdt = finder.castView(view, R.id.face_rate, "field 'faceRateEdt'");
    view = finder.findRequiredView(source, R.id.face_livefail_edt, "field 'faceLivefailEdt'");
    target.faceLivefailEdt = finder.castView(view, R.id.face_livefail_edt, "field 'faceLivefailEdt'");
    view = finder.findRequiredView(source, R.id.face_liveing_edt, "field 'faceLiveingEdt'");
    target.faceLiveingEdt = finder.castView(view, R.id.face_liveing_edt, "field 'faceLiveingEdt'");
    view = finder.findRequiredView(source, R.id.face_live_score, "field 'faceLiveScore'");
    target.faceLiveScore = finder.castView(view, R.id.face_live_score, "field 'faceLiveScore'");
    // castView takes its result type from the assigned field, so this view is stored as a
    // LinearLayout and the next two as ToggleButtons without explicit casts.
    view = finder.findRequiredView(source, R.id.ll_live_pannel, "field 'llLivePannel'");
    target.llLivePannel = finder.castView(view, R.id.ll_live_pannel, "field 'llLivePannel'");
    view = finder.findRequiredView(source, R.id.settingBtn, "field 'settingBtn'");
    target.settingBtn = finder.castView(view, R.id.settingBtn, "field 'settingBtn'");
    view = finder.findRequiredView(source, R.id.feildSettingBtn, "field 'feildSettingBtn'");
    target.feildSettingBtn = finder.castView(view, R.id.feildSettingBtn, "field 'feildSettingBtn'");
  }

  /**
   * Nulling every bound field drops the activity's references to its views once it is unbound, and
   * any later use of a widget field then sees null.
   */
  @Override public void unbind(T target) {
    target.imgBack = null;
    target.selectEventLabel = null;
    target.signSuccessEdt = null;
    target.resignEdt = null;
    target.noFindEdt = null;
    target.notListEdt = null;
    target.facingEdt = null;
    target.faceBeforeEdt = null;
    target.delayEdt = null;
    target.faceCountEdt = null;
    target.faceCountCountEdt = null;
    target.faceRateEdt = null;
    target.faceLivefailEdt = null;
    target.faceLiveingEdt = null;
    target.faceLiveScore = null;
    target.llLivePannel = null;
    target.settingBtn = null;
    target.feildSettingBtn = null;
  }
}
