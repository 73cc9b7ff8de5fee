/*
 * Runs a background user-status check every five minutes while the service lives. A Timer thread
 * fires the schedule, and each tick hops through a main-thread Handler that starts a new
 * CheckUserStatusTask. onDestroy stops the timer and drops queued ticks.
 */
package com.belredex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.belredex.qiandao.task.CheckUserStatusTask;

import java.util.Timer;
import java.util.TimerTask;

public class CheckUserStatusService extends Service {
    private final Timer mTimer = new Timer();
    private TimerTask mTask;
    public static final int TIME = 1000 * 60 * 5;// 5分钟执行一次

    @Override
    public void onCreate() {
        super.onCreate();
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        // The first tick comes after 1 second, then every TIME = 1000*60*5 = 300000 ms.
        mTimer.schedule(mTask, 1000, TIME);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mTimer.cancel();
        mHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * The Handler is bound to the main looper, because the service is built on the main thread, so
     * the AsyncTask is started from the UI thread as AsyncTask requires.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            new CheckUserStatusTask().execute();
        }
    };
}
