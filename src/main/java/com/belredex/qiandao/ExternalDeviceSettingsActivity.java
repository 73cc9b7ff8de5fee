/*
 * Settings screen for the "open_zk_device" flag, stored in PrefDef as "1" for on and "0" for off.
 * Only devices whose Build.MODEL starts with "rk" may turn it on. On other models the flag is
 * reset to "0" on entry, and every attempt to change it shows a toast. The switch and a tap on its
 * row both change the flag.
 */
package com.belredex.qiandao;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belredex.net.PrefDef;

public class ExternalDeviceSettingsActivity extends BaseActivity {

    View manager_wx_signin_relative;
    ToggleButton settingBtn;
    String open_zk_device = "0";
    View img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.external_device_settings_layout);
        manager_wx_signin_relative = findViewById(R.id.manager_wx_signin_relative);
        manager_wx_signin_relative.setOnClickListener(this);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        // The reset happens before the read, so on unsupported models the switch always starts
        // off.
        if (!Build.MODEL.startsWith("rk")) {
            PrefDef.put("open_zk_device", "0");
        }
        open_zk_device = PrefDef.get("open_zk_device", "0");
        settingBtn = (ToggleButton) findViewById(R.id.settingBtn);
        // Any stored value other than "0" counts as on.
        if ("0".equals(open_zk_device)) {
            settingBtn.setChecked(false);
        } else {
            settingBtn.setChecked(true);
        }

        // Attached after the initial setChecked, so setting the starting state does not write back
        // to PrefDef.
        settingBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!Build.MODEL.startsWith("rk")) {
                    Toast.makeText(ExternalDeviceSettingsActivity.this, "当前设备不支持中控闸机...", Toast.LENGTH_SHORT).show();
                    // Turns the switch back off, so it never stays on for these models.
                    settingBtn.setChecked(false);
                } else {
                    if (b) {
                        PrefDef.put("open_zk_device", "1");
                    } else {
                        PrefDef.put("open_zk_device", "0");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.manager_wx_signin_relative:
                if (!Build.MODEL.startsWith("rk")) {
                    Toast.makeText(this, "当前设备不支持中控闸机...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // setChecked also fires the listener above, which writes the same value, so the
                // preference ends up written twice with matching values.
                if (settingBtn.isChecked()) {
                    settingBtn.setChecked(false);
                    PrefDef.put("open_zk_device", "0");
                } else {
                    settingBtn.setChecked(true);
                    PrefDef.put("open_zk_device", "1");
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onInventory(String image) {

    }

}
