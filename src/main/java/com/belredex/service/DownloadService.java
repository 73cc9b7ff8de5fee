/*
 * Pulls fresh sign-in data from the server every 30 seconds. A Timer thread posts a message to a
 * main-thread Handler, which starts a SyncTask unless SIGN_MODE is 2 or a previous SyncTask is
 * still running. In the background the task needs the opened flag, a network connection and a
 * positive CurrentEventId. It syncs scan logs, and in mode 3, once no local scan logs are waiting,
 * it fetches changed joins, scan logs, contacts and the sign count. Results go out to subscribers
 * as two EventBus posts.
 */
package com.belredex.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belredex.api.EventJoinResult;
import com.belredex.api.ScanLogResult;
import com.belredex.api.SyncDataMsg;
import com.belredex.entry.EventBusEntry;
import com.belredex.entry.ScanLog;
import com.belredex.qiandao.MyApp;
import com.belredex.utils.AppNetworkInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends Service {

    private final Timer timer = new Timer();
    private TimerTask task;
    /**
     * Guard against overlapping syncs: it is cleared on the main thread before a task runs and set
     * again only in onPostExecute, so ticks that arrive meanwhile are dropped rather than queued.
     */
    private boolean isRuning = true;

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
        // The first sync attempt is 1 s after creation, then one every 30000 ms; the ticks run on
        // the Timer's own thread.
        timer.schedule(task, 1000, 30000);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Mode 2 turns off this sync entirely; any other mode lets the tick start a task.
            if (MyApp.getInstance().SIGN_MODE != 2 && isRuning) {
                new SyncTask().execute();
            }
            super.handleMessage(msg);
        }
    };

    public class SyncTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread, the same thread that reads the flag in handleMessage, so no
            // second task can start before this one ends.
            isRuning = false;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            // When the float window toggle has not set opened, the task does nothing and simply
            // returns.
            if (MyApp.getInstance().opened) {
                try {
                    if (!AppNetworkInfo.isNetworkAvailable(DownloadService.this))
                        return null;
                    if (MyApp.getInstance().CurrentEventId > 0) {

                        // logCount, returned by the scan-log sync, is later sent in the
                        // EventBusEntry.
                        int logCount = MyApp.getInstance().Api.SynScanLog(MyApp.getInstance().CurrentEventId);

                        if (MyApp.getInstance().SIGN_MODE == 3) {

                            List<ScanLog> needSynScanLogList = MyApp.getInstance().Api.db.GetNeedSynScanLogList
                                    (MyApp.getInstance().CurrentEventId);

                            // Pulls server changes only when nothing local is left to upload, for
                            // example when GetNeedSynScanLogList returns null or an empty list.
                            if (needSynScanLogList == null || needSynScanLogList.size() == 0) {
                                //签到参与人
                                EventJoinResult eventJoinResult = MyApp.getInstance().Api.getNewChangeEventJoin();

                                int count = eventJoinResult.joinCount;

                                ScanLogResult scanLogResult = MyApp.getInstance().Api.getNewChangeScanLog();

                                // count adds changed joins and changed scan logs: 3 new joins plus
                                // 5 new logs post 8.
                                count += scanLogResult.logCount;

                                MyApp.getInstance().Api.getNewChangeEventContacts();

                                //签到统计
                                MyApp.getInstance().UseSignCount = MyApp.getInstance().Api.getSignCount
                                        (MyApp.getInstance().CurrentEventId, MyApp.getInstance()
                                                .ScrmCompanyId);

                                // Two posts, one with the counts and one with the full results,
                                // let subscribers pick either form.
                                EventBus.getDefault().post(new EventBusEntry(logCount, count));
                                SyncDataMsg msg = new SyncDataMsg();
                                msg.eventJoinResult = eventJoinResult;
                                msg.scanLogResult = scanLogResult;
                                EventBus.getDefault().post(msg);
                            }

                        }

                    }
                } catch (Exception ex) {

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Re-arms the guard. Any exception inside doInBackground is swallowed, so the task
            // still reaches this point and the next tick can start a sync.
            isRuning = true;
        }
    }
}
