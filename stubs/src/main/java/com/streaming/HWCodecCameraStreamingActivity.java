// Stands for the Qiniu PLDroid demo's camera live-push screen (hardware encoder). The streaming SDK
// and its native encoder are not available here, so the screen only shows the stream it was given.
package com.streaming;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class HWCodecCameraStreamingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String streamJson = getIntent().getStringExtra("stream_json_str");
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("直播推流在此设备上不可用\n\n" + streamJson);
        setContentView(text);
    }
}
