/*
 * Shows a small always-on-top overlay window with a toggle and a log line while the service lives.
 * In SIGN_MODE 3 the toggle turns the app-wide opened flag on or off, which gates the periodic
 * sync services, and sets time1 to 20000 or 0. While on, it also subscribes to EventBus. Each
 * SyncEvent message is passed through a main-thread Handler into the log TextView. onDestroy
 * removes the overlay and unsubscribes.
 */
package com.belredex.service;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belredex.entry.SyncEvent;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatViewService extends Service {

    private LinearLayout mFloatLayout;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private ImageButton mFloatView;
    private ToggleButton mToggleButton;
    private static final String TAG = "FloatViewService";
    private TextView mlog_print;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        createFloatView();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("InflateParams")
    private void createFloatView() {
        // Overlay parameters: a phone-type system window that never takes focus, so input still
        // reaches the app beneath it.
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService
                (getApplication().WINDOW_SERVICE);
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = 1;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // The window sits 400 px from the left and 50 px from the top, 500 px wide, with its
        // height wrapping the content.
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        wmParams.x = 400;
        wmParams.y = 50;

        wmParams.width = 500;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout
                .alert_window_menu, null);
        // The inflated layout is attached to the window manager at once; onDestroy removes the
        // same view.
        mWindowManager.addView(mFloatLayout, wmParams);
        mToggleButton = (ToggleButton) mFloatLayout.findViewById(R.id.alert_window_tb);
        // Measures the toggle with UNSPECIFIED specs so it takes its natural size before it is
        // laid out.
        mToggleButton.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Outside mode 3 the toggle changes nothing, and the service never subscribes
                    // to events.
                    if (MyApp.getInstance().SIGN_MODE == 3) {
                        // Registering here is what lets onEventMainThread receive SyncEvent posts;
                        // events only update the log while the toggle is checked.
                        EventBus.getDefault().register(FloatViewService.this);
                        MyApp.getInstance().opened = true;
                        MyApp.getInstance().time1 = 20000;
                    }

                } else {
                    if (MyApp.getInstance().SIGN_MODE == 3) {
                        // Unchecking unregisters and clears opened, which makes the sync tasks
                        // skip their work on later ticks.
                        EventBus.getDefault().unregister(FloatViewService.this);
                        MyApp.getInstance().opened = false;
                        MyApp.getInstance().time1 = 0;
                    }

                }
            }
        });
        mlog_print = (TextView) mFloatLayout.findViewById(R.id.log_print);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }
        // Unsubscribes even if the toggle was never turned on in mode 3.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(SyncEvent event) {
        if (event != null) {
            Message msg = new Message();
            msg.what = 1;
            Bundle bd = new Bundle();
            bd.putString("msg", event.msg);
            msg.setData(bd);
            mHandler.sendMessage(msg);
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            // If the bundle has no "msg" entry, the dashes are shown instead.
            String s = b.getString("msg", "--------");
            mlog_print.setText(s);
        }
    };


}
