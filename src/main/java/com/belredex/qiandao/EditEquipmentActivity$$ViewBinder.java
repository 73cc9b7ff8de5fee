/*
 * Binds the four view fields of EditEquipmentActivity by finding each required id in the source
 * view tree and casting it to the field's widget type. unbind clears the same four fields. bind
 * must run before the activity touches any of them, and they are null again after unbind.
 */
package com.belredex.qiandao;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class EditEquipmentActivity$$ViewBinder<T extends EditEquipmentActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails for a missing id rather than returning null, and the text names
        // the field so the failure points to it.
        target.imgBack = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'"), R.id.img_back, "field 'imgBack'");
        target.tvSave = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_save, "field 'tvSave'"), R.id.tv_save, "field 'tvSave'");
        target.etEquipmentName = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_equipment_name, "field 'etEquipmentName'"), R.id.et_equipment_name, "field 'etEquipmentName'");
        target.eqipmentName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.eqipment_name, "field 'eqipmentName'"), R.id.eqipment_name, "field 'eqipmentName'");
    }

    @Override
    public void unbind(T target) {
        target.imgBack = null;
        target.tvSave = null;
        target.etEquipmentName = null;
        target.eqipmentName = null;
    }
}
