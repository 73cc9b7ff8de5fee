/*
 * Turns TextToSpeech progress callbacks, which arrive off the UI thread, into handler messages
 * carrying a short text and the utterance id.
 */
package com.belredex.qiandao.listener;

import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;

/**
 * Forwards speech progress and errors to the UI handler as text messages (what = 0).
 */
public class UiMessageListener extends UtteranceProgressListener {
    public static final int PRINT = 0;
    private final Handler mainHandler;

    public UiMessageListener(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void sendMessage(int what, String message) {
        if (mainHandler != null) {
            // The text travels as the message's obj; without a handler the message is dropped.
            mainHandler.obtainMessage(what, message).sendToTarget();
        }
    }

    @Override
    public void onStart(String utteranceId) {
        sendMessage(PRINT, "speech start " + utteranceId);
    }

    @Override
    public void onDone(String utteranceId) {
        sendMessage(PRINT, "speech done " + utteranceId);
    }

    @Override
    public void onError(String utteranceId) {
        sendMessage(PRINT, "speech error " + utteranceId);
    }
}
