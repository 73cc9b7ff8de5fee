/*
 * Shows a single IP field with back and add buttons. Add validates the trimmed text and returns it
 * to the caller. Back finishes with no result, so the caller sees RESULT_CANCELED.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Adds a LAN badge printer by its IPv4 address; returns RESULT_OK with "ip".
 */
public class AddPrinterActivity extends BaseActivity {
    private EditText etIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_add_printer);
        etIp = (EditText) findViewById(R.id.et_printer_ip);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_add_printer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs before this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_add_printer:
                String ip = etIp.getText().toString().trim();
                if (!Patterns.IP_ADDRESS.matcher(ip).matches()) {
                    Toast.makeText(this, R.string.scr_printer_ip_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("ip", ip));
                finish();
                break;
        }
    }
}
