/*
 * Edits the text played after a sign-in at one spot, together with speed and pitch values taken
 * from two seek bars, and saves it to the server and to a local preference cache. onCreate
 * requires a Spot in the intent, seeds voiceSetting from the cache stored under
 * "voice_screen_setting_" plus the SpotId, and wires up the placeholder chips and the sliders. It
 * then starts GetScreenSetingTask, which fetches from the server (falling back to the cache) and
 * fills the views through bindview. The save button runs checkEdt, which copies the views into
 * voiceSetting, and then SaveFaceOptTask sends that object, writes the cache and closes the
 * screen.
 */
package com.belredex.qiandao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.belredex.entry.Spot;
import com.belredex.entry.VoiceSetting;
import com.belredex.net.PrefDef;
import com.belredex.view.FlowLayout;

public class VoiceSettingActivity extends BaseActivity {
    public static final String TAG = "VoiceSettingActivity";
    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.selectEventLabel)
    TextView selectEventLabel;
    @Bind(R.id.addtag_layout)
    FlowLayout mAddMessageLayout;
    @Bind(R.id.sign_success_edt)
    EditText sign_success_edt;
    @Bind(R.id.sbVoicePitch)
    SeekBar sbVoicePitch;
    @Bind(R.id.sbVoiceSpeed)
    SeekBar sbVoiceSpeed;
    @Bind(R.id.tvSpeech)
    TextView tvSpeech;
    @Bind(R.id.tvSpeechPitch)
    TextView tvSpeechPitch;

    VoiceSetting voiceSetting;
    Spot mSpotInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_setting_layout);
        ButterKnife.bind(this);
        // Without a Spot the screen closes at once, because every later step is keyed on
        // mSpotInfo.SpotId.
        mSpotInfo = (Spot) getIntent().getSerializableExtra("mSpotInfo");
        if (mSpotInfo == null) {
            finish();
            return;
        }
        imgBack.setOnClickListener(view -> finish());
        selectEventLabel.setOnClickListener(view -> {
            if (checkEdt()) {
                new SaveFaceOptTask().execute();
            }
        });
        // The cached value only seeds voiceSetting; the views are not filled until bindview runs
        // after the fetch.
        final String json = PrefDef.get("voice_screen_setting_" + mSpotInfo.SpotId, null);
        if (voiceSetting == null && json != null) {
            voiceSetting = new Gson().fromJson(json, VoiceSetting.class);
        }
        initApplyOptions();
        Log.d(TAG, "当前签到点id = " + mSpotInfo.SpotId);
        // When this fetch finishes it replaces voiceSetting and overwrites the text and both
        // sliders through bindview.
        new GetScreenSetingTask().execute();
    }

    /**
     * Rebuilds the chip row with three chips. Each chip inserts its braced placeholder into the
     * message field at the cursor.
     */
    private void initApplyOptions() {
        mAddMessageLayout.removeAllViews();
        TextView tv1 = (TextView) LayoutInflater.from(this).inflate(R.layout.mandatory_message_text, mAddMessageLayout, false);
        tv1.setText(getString(R.string.name));
        mAddMessageLayout.addView(tv1);
        tv1.setOnClickListener(view -> {
            int selectionStart = sign_success_edt.getSelectionStart();
            Editable editable = sign_success_edt.getEditableText();
            // Inserts only when the cursor is strictly inside the text; a cursor at the end or a
            // selection of -1 appends instead. For example, with text "ab" and the cursor at 1 the
            // result is "a{姓名}b", and with the cursor at 2 it is "ab{姓名}".
            if (selectionStart >= 0 && selectionStart < editable.length()) {
                editable.insert(selectionStart, "{姓名}");
            } else {
                editable.append("{姓名}");
            }
        });
        TextView tv2 = (TextView) LayoutInflater.from(this).inflate(R.layout.mandatory_message_text, mAddMessageLayout, false);
        tv2.setText("公司");
        mAddMessageLayout.addView(tv2);
        tv2.setOnClickListener(view -> {
            int selectionStart = sign_success_edt.getSelectionStart();
            Editable editable = sign_success_edt.getEditableText();
            if (selectionStart >= 0 && selectionStart < editable.length()) {
                editable.insert(selectionStart, "{公司}");
            } else {
                editable.append("{公司}");
            }
        });
        TextView tv3 = (TextView) LayoutInflater.from(this).inflate(R.layout.mandatory_message_text, mAddMessageLayout, false);
        tv3.setText("职位");
        mAddMessageLayout.addView(tv3);
        tv3.setOnClickListener(view -> {
            int selectionStart = sign_success_edt.getSelectionStart();
            Editable editable = sign_success_edt.getEditableText();
            if (selectionStart >= 0 && selectionStart < editable.length()) {
                editable.insert(selectionStart, "{职位}");
            } else {
                editable.append("{职位}");
            }
        });

        // These listeners only mirror the progress into the labels; checkEdt reads the values from
        // the bars themselves. They also fire when bindview calls setProgress, so the labels
        // follow the fetched values.
        sbVoicePitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d(TAG, "语调设置值：" + i);
                tvSpeechPitch.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbVoiceSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d(TAG, "语速设置值：" + i);
                tvSpeech.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Creates voiceSetting if it is missing and fills it in place. It returns false and shows a
     * toast when the text is empty or only whitespace. The untrimmed text is stored, so "  hi " is
     * saved as typed.
     */
    private boolean checkEdt() {
        if (voiceSetting == null) {
            voiceSetting = new VoiceSetting();
        }
        String content = sign_success_edt.getEditableText().toString();
        if (!TextUtils.isEmpty(content.trim())) {
            voiceSetting.Content = content;
        } else {
            Toast.makeText(this, "请输入签到后语音播放内容。", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The spot id and slider values are copied only after the text check passes, so a rejected
        // save leaves them unchanged.
        voiceSetting.SpotId = mSpotInfo.SpotId;
        voiceSetting.SpeechSpeed = sbVoiceSpeed.getProgress();
        voiceSetting.SpeechPitch = sbVoicePitch.getProgress();
        return true;
    }

    /**
     * Needs a non-null voiceSetting; its only caller ensures that before calling.
     */
    private void bindview() {
        sign_success_edt.setText(voiceSetting.Content);
        sbVoiceSpeed.setProgress(voiceSetting.SpeechSpeed);
        sbVoicePitch.setProgress(voiceSetting.SpeechPitch);
    }


    /**
     * Captures voiceSetting when the task is constructed, so the object sent is the one checkEdt
     * just filled, even if the fetch later replaces the field.
     */
    private class SaveFaceOptTask extends AsyncTask<Void, Void, Boolean> {
        private final VoiceSetting setting = voiceSetting;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = MyApp.getInstance().Api.saveVoiceOpti(setting, mSpotInfo.SpotId);
            // The cache is written whatever the server returned, so a failed save still updates
            // the local copy that later loads fall back on.
            PrefDef.put("voice_screen_setting_" + mSpotInfo.SpotId, new Gson().toJson(setting));
            return result;
        }

        @Override
        protected void onPostExecute(Boolean integer) {
            // The screen closes after both a successful and a failed save.
            Toast.makeText(VoiceSettingActivity.this, integer ? R.string.save_success : R.string.save_fail, Toast.LENGTH_SHORT).show();
            VoiceSettingActivity.this.finish();
        }
    }

    private class GetScreenSetingTask extends AsyncTask<Void, Void, Void> {
        private VoiceSetting fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The server answer wins; the cached JSON is parsed only when the server returns null.
            fetched = MyApp.getInstance().Api.getVoiceOpti(mSpotInfo.SpotId);

            String json = PrefDef.get("voice_screen_setting_" + mSpotInfo.SpotId, null);
            if (fetched == null && json != null) {
                fetched = new Gson().fromJson(json, VoiceSetting.class);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void integer) {
            // If neither source gave a value, an empty VoiceSetting is bound, so the views show
            // its default values.
            voiceSetting = fetched;
            if (voiceSetting == null) {
                voiceSetting = new VoiceSetting();
            }
            bindview();
        }
    }
}
