/*
 * Edits one named value for the caller. The title comes from the "FieldName" extra and the edit
 * box is prefilled from "FieldValue". Saving returns the typed text under "FieldValue" with
 * RESULT_OK. Empty text shows a toast and the screen stays open.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class BusEditFieldActivity extends BaseActivity{
    EditText edtBusField;
    String fieldName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_edit_field_mian);
        fieldName = getIntent().getStringExtra("FieldName");
        String fieldValue = getIntent().getStringExtra("FieldValue");
        TextView imgBack = (TextView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        TextView filedTitle = (TextView) findViewById(R.id.filed_title);
        filedTitle.setText(fieldName);
        edtBusField = (EditText) findViewById(R.id.edt_bus_field);
        // A null or empty incoming value leaves the edit box blank.
        if(!TextUtils.isEmpty(fieldValue))
            edtBusField.setText(fieldValue);
        findViewById(R.id.save_bus).setOnClickListener(this);
    }

    @Override
    public void onInventory(String resultMessage) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.save_bus:
                String fieldValue = edtBusField.getText().toString();
                // Only empty text is rejected; whitespace-only text passes this check and is
                // returned as typed.
                if(TextUtils.isEmpty(fieldValue)){
                    Toast.makeText(this,fieldName+"不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("FieldValue", fieldValue);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
