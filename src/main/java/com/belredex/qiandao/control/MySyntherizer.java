/*
 * Wraps a TextToSpeech engine whose creation and init callback may complete in either order. init
 * builds the engine, and setUp configures it only once both the engine and its init status are
 * known. speak, stop and release share the object's lock with that set-up. Until set-up finishes,
 * speak holds only the latest text, which setUp then speaks.
 */
package com.belredex.qiandao.control;

import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

/**
 * Speech synthesis through Android's TextToSpeech. Text given before the engine is ready is
 * spoken once it is; the UI handler gets INIT_SUCCESS (2) when it is.
 */
public class MySyntherizer {
    public static final int INIT_SUCCESS = 2;
    private static final String TAG = "MySyntherizer";
    protected final Context context;
    protected final Handler mainHandler;
    private TextToSpeech tts;
    /**
     * Null until the init callback reports; the callback may fire before tts is assigned, so setUp
     * is tried from both places.
     */
    private Integer initStatus;
    private boolean ready;
    private boolean released;
    private String pending;
    private int utteranceId;

    public MySyntherizer(Context context, InitConfig config, Handler mainHandler) {
        this.context = context.getApplicationContext();
        this.mainHandler = mainHandler;
        init(config);
    }

    protected void init(final InitConfig config) {
        TextToSpeech engine = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                synchronized (MySyntherizer.this) {
                    initStatus = status;
                    setUp(config);
                }
            }
        });
        synchronized (this) {
            // release may have run while the engine was being built; the new engine is then shut
            // down instead of kept.
            if (released) {
                engine.shutdown();
                return;
            }
            tts = engine;
            setUp(config);
        }
    }

    /**
     * Runs once both the engine object and its init status are known.
     */
    private void setUp(InitConfig config) {
        // Whichever of the two callers comes second does the set-up; ready keeps it from running
        // twice.
        if (released || tts == null || initStatus == null || ready) {
            return;
        }
        if (initStatus != TextToSpeech.SUCCESS) {
            Log.e(TAG, "TextToSpeech init failed: " + initStatus);
            return;
        }
        tts.setLanguage(config.locale);
        tts.setSpeechRate(config.speechRate);
        tts.setPitch(config.pitch);
        tts.setOnUtteranceProgressListener(config.listener);
        ready = true;
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(INIT_SUCCESS);
        }
        if (pending != null) {
            speak(pending);
            pending = null;
        }
    }

    public synchronized int speak(String text) {
        if (!ready) {
            // A later call replaces earlier waiting text; 0 equals TextToSpeech.SUCCESS.
            pending = text;
            return 0;
        }
        // QUEUE_FLUSH drops whatever is still being spoken; ids count up from 1 and reach the
        // progress listener.
        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(++utteranceId));
    }

    public synchronized int stop() {
        pending = null;
        return ready ? tts.stop() : 0;
    }

    public synchronized void release() {
        released = true;
        ready = false;
        pending = null;
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }
}
