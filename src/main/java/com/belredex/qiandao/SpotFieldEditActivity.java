/*
 * Edits one text value for its caller. The label comes from the "field_key" extra, and the edit
 * box is preloaded from "field_value" when that extra is non-empty. Confirming returns the trimmed
 * text under "field_value" with result code 1000 and closes the screen. Only the spot-name and
 * sign-in-password keys refuse an empty value.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SpotFieldEditActivity extends BaseActivity {

    private TextView imgBack;
    private EditText edit;
    private String fieldValue;
    /**
     * Compared against localized strings, so the caller must pass the key text exactly as those
     * resources render it.
     */
    String field_key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field);
        fieldValue = getIntent().getStringExtra("field_value");
        field_key = getIntent().getStringExtra("field_key");
        imgBack = (TextView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        ((TextView)findViewById(R.id.title_name)).setText(field_key);
        edit = (EditText) findViewById(R.id.edit);
        if (!TextUtils.isEmpty(fieldValue)){
            edit.setText(fieldValue);
        }
        // This view acts as the confirm button handled in onClick.
        findViewById(R.id.selectEventLabel).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.selectEventLabel:
                String field_value = edit.getText().toString().trim();
                // Only these two keys reject an empty value, for example an entry of spaces, which
                // is empty after trim. Any other key may return an empty string.
                if ((field_key.equals(getString(R.string.Sign_Spot_Name)) || field_key.equals(getString(R.string.SignIn_Password)))&&TextUtils.isEmpty(field_value)){
                    Toast.makeText(this,getString(R.string.Enter_youxiao)+field_key,Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("field_value",field_value);
                // The result code is 1000, not RESULT_OK, so the caller must test for 1000.
                setResult(1000,intent);
                finish();
                break;
        }
    }
}
