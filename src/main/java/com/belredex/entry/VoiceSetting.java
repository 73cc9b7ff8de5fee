/*
 * Serializable speech settings for a spot: a content text containing a {姓名} placeholder, plus
 * pitch and speed, both defaulting to 5.
 */
package com.belredex.entry;

import java.io.Serializable;

/**
 * 发音设置
 */

public class VoiceSetting implements Serializable {
    /**
     * 发音内容
     */
    public String Content = "欢迎{姓名}参会";
    /**
     * 音调
     */
    public int SpeechPitch = 5;
    /**
     * 语速
     */
    public int SpeechSpeed = 5;

    public long SpotId;

    public static String builderAudioTemplate(String text, Event user) {
        return null;
    }
}
