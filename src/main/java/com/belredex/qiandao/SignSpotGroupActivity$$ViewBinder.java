/*
 * Binds the seven view fields of SignSpotGroupActivity to views by resource id, and clears them
 * again. bind looks up each id in source through the ButterKnife finder, casts the view to the
 * field's widget type and stores it on the target. unbind nulls the same seven fields.
 * ButterKnife.bind(this) in the activity's onCreate reaches this binder, so the fields are set
 * before the activity uses them.
 */
package com.belredex.qiandao;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SignSpotGroupActivity$$ViewBinder<T extends SignSpotGroupActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with an error naming the quoted field when the id is not in the
        // layout, so a layout that drops one of these ids breaks bind instead of leaving a null
        // field.
        target.imgBack = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'"), R.id.img_back, "field 'imgBack'");
        target.tvOk = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_ok, "field 'tvOk'"), R.id.tv_ok, "field 'tvOk'");
        target.checkSpotTopLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.check_spot_top_layout, "field 'checkSpotTopLayout'"), R.id.check_spot_top_layout, "field 'checkSpotTopLayout'");
        target.btnAllEvents = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btn_all_events, "field 'btnAllEvents'"), R.id.btn_all_events, "field 'btnAllEvents'");
        target.btnDoingEvents = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btn_doing_events, "field 'btnDoingEvents'"), R.id.btn_doing_events, "field 'btnDoingEvents'");
        target.btnDoneEvents = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btn_done_events, "field 'btnDoneEvents'"), R.id.btn_done_events, "field 'btnDoneEvents'");
        target.mian = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.mian, "field 'mian'"), R.id.mian, "field 'mian'");
    }

    @Override
    public void unbind(T target) {
        // Must null exactly the fields bind sets; a field added to bind but left out here keeps
        // its view referenced after unbind.
        target.imgBack = null;
        target.tvOk = null;
        target.checkSpotTopLayout = null;
        target.btnAllEvents = null;
        target.btnDoingEvents = null;
        target.btnDoneEvents = null;
        target.mian = null;
    }
}
