/*
 * Every 30 seconds, uploads the stored QR-code logs in the background. The Timer thread posts a
 * message to a main-thread Handler, which starts a SyncTask unless one is still running. The task
 * does work only when opened is set, the network is available and CurrentEventId is positive.
 * onDestroy stops the timer and removes queued ticks.
 */
package com.belredex.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.belredex.qiandao.MyApp;
import com.belredex.utils.AppNetworkInfo;

import java.util.Timer;
import java.util.TimerTask;

public class UploadQrCodeService extends Service {
    private final Timer timer = new Timer();
    private TimerTask task;
    private boolean isRuning = true;
    private static final String TAG = "UploadQrCodeService";
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        // Drops only what=1 messages, the only kind the timer sends.
        handler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 1000, 30000);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "同步服务启动： " + isRuning);
            // The flag is cleared in onPreExecute and restored in onPostExecute, so at most one
            // upload runs at a time.
            if (isRuning) {
                new SyncTask().execute();
            }
            super.handleMessage(msg);
        }
    };

    public class SyncTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {
            isRuning = false;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            if (MyApp.getInstance().opened) {
                try {
                    if (!AppNetworkInfo.isNetworkAvailable(UploadQrCodeService.this))
                        return null;
                    Log.d(TAG, "后台线程同步方法：UploadQrCodeService");
                    // uploadQrCodeLogs takes no event id, but it is still only called once an
                    // event has been chosen.
                    if (MyApp.getInstance().CurrentEventId > 0) {


                        MyApp.getInstance().Api.uploadQrCodeLogs();
                    }
                } catch (Exception ex) {
                    // Failures are only logged; the guard is still reset and the next tick tries
                    // again.
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            isRuning = true;
        }
    }
}
