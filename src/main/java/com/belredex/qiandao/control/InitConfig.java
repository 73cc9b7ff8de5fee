/*
 * Reads the current spot's stored voice setting, or a default VoiceSetting when nothing is stored,
 * and turns it into engine values.
 */
package com.belredex.qiandao.control;

import android.text.TextUtils;

import com.belredex.entry.VoiceSetting;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.listener.UiMessageListener;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * Speech engine parameters: Chinese voice, with the speed and pitch (0..9, 5 normal) of the
 * current spot's voice setting.
 */
public class InitConfig {
    final UiMessageListener listener;
    final Locale locale = Locale.CHINA;
    final float speechRate;
    final float pitch;

    public InitConfig(UiMessageListener listener) {
        this.listener = listener;
        String temp = PrefDef.get("voice_screen_setting_" + MyApp.getInstance().CurrentSpotId, null);
        VoiceSetting setting = TextUtils.isEmpty(temp) ? new VoiceSetting() : new Gson().fromJson(temp, VoiceSetting.class);
        // Dividing by 5 makes 5 the normal rate of 1.0; 0 is raised to 1, giving 0.2, and 9 gives
        // 1.8.
        speechRate = Math.max(1, setting.SpeechSpeed) / 5f;
        pitch = Math.max(1, setting.SpeechPitch) / 5f;
    }
}
