/*
 * Drives a device's lock output through a single lazily created instance, suppressing repeated
 * requests for the same id or code. initDevice must run before any pass call, since every pass
 * method uses mDevice, and releaseDevice closes it. Each pass variant compares the request with
 * the last recorded id or code and the shared mTime, returns early inside its window, and
 * otherwise records the request and pulses the lock on a new thread.
 */
package com.belredex.qiandao.utils;

import android.content.Context;
import android.util.Log;

import com.quanetia.android.device.Device;

public class DevicePassManager {
    private static final String TAG = "DevicePassManager";
    /**
     * Repeat-suppression window in milliseconds for both pass overloads; passZbh uses its own 1000
     * ms window.
     */
    private static final long DELAY_TIME = 10000;
    private static DevicePassManager mInstance;
    private Device mDevice;
    private long mJoinId;
    private String mSignInCode;
    /**
     * Shared by all three pass methods, so a call to any of them restarts the window the others
     * compare against.
     */
    private long mTime;

    public static DevicePassManager getInstance() {
        if (mInstance == null) {
            mInstance = new DevicePassManager();
        }
        return mInstance;
    }

    public void initDevice(Context context) {
        mDevice = new Device(context);
        try {
            mDevice.openDevice();
        } catch (Exception e) {
            Log.e(TAG, "闸机opendevice异常....");
        }
    }

    public void releaseDevice() {
        try {
            if (mDevice != null) {
                Log.e(TAG, "mDevice.setLED(0);");
                mDevice.closeDevice();
            }
        } catch (Exception e) {
            Log.e(TAG, "闸机closedevice异常....");
        }
    }

    public synchronized void pass(final long joinId) {
        // Example: pass(5) at t=0 pulses; pass(5) at t=8000 returns early; pass(5) at t=12000
        // pulses again, as does pass(6) at any time.
        if (mJoinId == joinId && System.currentTimeMillis() - mTime <= DELAY_TIME) {
            return;
        }
        // Recorded before the pulse starts, even when both attempts fail, so the window starts
        // at the call.
        mJoinId = joinId;
        mTime = System.currentTimeMillis();

        // Pulse: setLock1(0), wait 700 ms, setLock1(1); on any exception the device is reopened
        // and the pulse retried once, and a second failure is only printed.
        new Thread(() -> {
            try {
                mDevice.setLock1(0);
                Thread.sleep(700);
                mDevice.setLock1(1);
            } catch (Exception e) {
                try {
                    mDevice.openDevice();
                    mDevice.setLock1(0);
                    Thread.sleep(700);
                    mDevice.setLock1(1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }


    public synchronized void pass(final String code) {
        // code must be non-null, since equals is called on it; mSignInCode is shared with passZbh.
        if (code.equals(mSignInCode) && System.currentTimeMillis() - mTime <= DELAY_TIME) {
            return;
        }
        mSignInCode = code;
        mTime = System.currentTimeMillis();

        new Thread(() -> {
            try {
                mDevice.setLock1(0);
                Thread.sleep(700);
                mDevice.setLock1(1);
            } catch (Exception e) {
                try {
                    mDevice.openDevice();
                    mDevice.setLock1(0);
                    Thread.sleep(700);
                    mDevice.setLock1(1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    public synchronized void passZbh(final String code) {
        // Same pulse as pass(String) but with a 1000 ms window, so repeats of one code after a
        // second pulse again.
        if (code.equals(mSignInCode) && System.currentTimeMillis() - mTime <= 1000) {
            return;
        }
        mSignInCode = code;
        mTime = System.currentTimeMillis();

        new Thread(() -> {
            try {
                mDevice.setLock1(0);
                Thread.sleep(700);
                mDevice.setLock1(1);
            } catch (Exception e) {
                try {
                    mDevice.openDevice();
                    mDevice.setLock1(0);
                    Thread.sleep(700);
                    mDevice.setLock1(1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }
}
