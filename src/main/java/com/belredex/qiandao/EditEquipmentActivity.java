/*
 * Screen for renaming this piece of equipment. It pre-fills the editor from MyApp's
 * equipmentEditName and shows the first six characters of MyApp's equipmentName. On save, a
 * non-empty name is written to MyApp and to PrefDef under the device id, and the screen closes
 * with RESULT_OK. ButterKnife.bind has to run before any listener is set, because it fills the
 * fields the listeners are attached to.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belredex.net.PrefDef;
import com.belredex.utils.DevicesUtils;

public class EditEquipmentActivity extends BaseActivity {

    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.tv_save)
    TextView tvSave;
    @Bind(R.id.et_equipment_name)
    EditText etEquipmentName;
    @Bind(R.id.eqipment_name)
    TextView eqipmentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_equipment_layout);
        // Must follow setContentView, since the binder looks the ids up in the inflated layout.
        // Until then every bound field is null.
        ButterKnife.bind(this);
        imgBack.setOnClickListener(this);
        if (!TextUtils.isEmpty(MyApp.getInstance().equipmentEditName)) {
            etEquipmentName.setText(MyApp.getInstance().equipmentEditName);
            // Puts the cursor after the last character, so typing appends to the old name.
            etEquipmentName.setSelection(MyApp.getInstance().equipmentEditName.length());
        }
        // Requires equipmentName to be non-null and at least six characters long. For example,
        // "ABCDEFGH" shows "ABCDEF"; a shorter string throws.
        eqipmentName.setText(MyApp.getInstance().equipmentName.substring(0, 6));
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_save:
                String equipmentName = etEquipmentName.getText().toString();
                // An empty name is ignored: nothing is saved and the screen stays open.
                if (!TextUtils.isEmpty(equipmentName)) {
                    MyApp.getInstance().equipmentEditName = equipmentName;
                    // Keyed by the device id, so the stored name belongs to this device and is
                    // found again under the same key.
                    PrefDef.put(DevicesUtils.getDeviceId(), equipmentName);
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                break;
        }
    }

    @Override
    public void onInventory(String type) {

    }
}
