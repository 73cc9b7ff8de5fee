/*
 * Moves the engine creation of MySyntherizer onto its own HandlerThread and stops that thread on
 * release.
 */
package com.belredex.qiandao.control;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * MySyntherizer whose engine set-up runs on a background thread, so the UI does not wait.
 */
public class NonBlockSyntherizer extends MySyntherizer {
    /**
     * Assigned from init during the super constructor; it has no initializer, which would
     * otherwise reset it to null afterwards.
     */
    private HandlerThread thread;

    public NonBlockSyntherizer(Context context, InitConfig config, Handler mainHandler) {
        super(context, config, mainHandler);
    }

    @Override
    protected void init(final InitConfig config) {
        thread = new HandlerThread("NonBlockSyntherizer-thread");
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                NonBlockSyntherizer.super.init(config);
            }
        });
    }

    @Override
    public synchronized void release() {
        super.release();
        if (thread != null) {
            // quitSafely still delivers the already posted init, which then sees released and
            // shuts its engine down.
            thread.quitSafely();
        }
    }
}
