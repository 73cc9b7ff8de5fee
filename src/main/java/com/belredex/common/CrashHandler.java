/*
 * Installs a single shared handler as the process-wide default for uncaught exceptions. It logs
 * each crash with the thread name and stack trace, then passes it to the handler that was
 * installed before.
 */
package com.belredex.common;

import android.content.Context;
import android.util.Log;

/** Logs every uncaught exception, then hands it to the default handler. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // A repeat call stops here, so the handler never stores itself and calls itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        // With no earlier handler, the exception is only logged.
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }
}
