/*
 * Every 30 seconds, uploads the pending partial scan logs for the current event and tells
 * subscribers. A Timer thread posts to a main-thread Handler, which starts a SyncTask only when
 * the previous one has finished. The task does work only when opened is set, the network is up and
 * CurrentEventId is positive. onDestroy stops the timer and clears the handler queue.
 */
package com.belredex.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.belredex.entry.EventBusEntry;
import com.belredex.qiandao.MyApp;
import com.belredex.utils.AppNetworkInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class UploadPartScanService extends Service {

    private final Timer timer = new Timer();
    private TimerTask task;
    private boolean isRuning = true;
    private static final String TAG = "UploadPartScanService";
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
        // A null token removes every pending message and callback, so no task starts after
        // destruction.
        handler.removeCallbacksAndMessages(null);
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
            // isRuning is false from onPreExecute until onPostExecute, so ticks that come during
            // an upload are skipped.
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
                    if (!AppNetworkInfo.isNetworkAvailable(UploadPartScanService.this))
                        return null;
                    Log.d(TAG, "后台线程同步方法：uploadPartScanLogs");
                    if (MyApp.getInstance().CurrentEventId > 0) {
                        MyApp.getInstance().Api.uploadPartScanLogs(MyApp.getInstance().CurrentEventId);
                        // The post follows only an upload that returned without throwing;
                        // exceptions are logged and no event is sent.
                        EventBus.getDefault().post(new EventBusEntry(1));
                    }
                } catch (Exception ex) {
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Re-arms the guard whether or not the upload succeeded.
            isRuning = true;
        }
    }
}
