/*
 * Copies eight views from a layout into the matching fields of a VoiceSettingActivity through a
 * ButterKnife Finder, and clears them again. bind looks up each id with findRequiredView, which
 * fails when the view is absent, then castView casts it to the field's declared type. unbind nulls
 * the same eight fields so the activity no longer refers to the views. bind needs the content view
 * to be in place before it runs, since every lookup reads from it.
 */
package com.belredex.qiandao;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belredex.view.FlowLayout;

public class VoiceSettingActivity$$ViewBinder<T extends VoiceSettingActivity> implements ButterKnife.ViewBinder<T> {


    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The quoted field name is only used to describe the failure when the id is missing or the
        // view has the wrong type.
        target.imgBack = finder.castView((View) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'"), R.id.img_back, "field 'imgBack'");
        target.selectEventLabel = finder.castView((View) finder.findRequiredView(source, R.id.selectEventLabel, "field 'selectEventLabel'"), R.id.selectEventLabel, "field 'selectEventLabel'");
        target.mAddMessageLayout = finder.castView((View) finder.findRequiredView(source, R.id.addtag_layout, "field 'mAddMessageLayout'"), R.id.addtag_layout, "field 'mAddMessageLayout'");
        target.sign_success_edt = finder.castView((View) finder.findRequiredView(source, R.id.sign_success_edt, "field 'sign_success_edt'"), R.id.sign_success_edt, "field 'sign_success_edt'");
        target.sbVoicePitch = finder.castView((View) finder.findRequiredView(source, R.id.sbVoicePitch, "field 'sbVoicePitch'"), R.id.sbVoicePitch, "field 'sbVoicePitch'");
        target.sbVoiceSpeed = finder.castView((View) finder.findRequiredView(source, R.id.sbVoiceSpeed, "field 'sbVoiceSpeed'"), R.id.sbVoiceSpeed, "field 'sbVoiceSpeed'");
        target.tvSpeech = finder.castView((View) finder.findRequiredView(source, R.id.tvSpeech, "field 'tvSpeech'"), R.id.tvSpeech, "field 'tvSpeech'");
        target.tvSpeechPitch = finder.castView((View) finder.findRequiredView(source, R.id.tvSpeechPitch, "field 'tvSpeechPitch'"), R.id.tvSpeechPitch, "field 'tvSpeechPitch'");
    }

    @Override
    public void unbind(T target) {
        // Only the activity's fields are cleared here; the views themselves and any listeners set
        // on them are left untouched.
        target.imgBack = null;
        target.selectEventLabel = null;
        target.mAddMessageLayout = null;
        target.sign_success_edt = null;
        target.sbVoicePitch = null;
        target.sbVoiceSpeed = null;
        target.tvSpeech = null;
        target.tvSpeechPitch = null;
    }

}
