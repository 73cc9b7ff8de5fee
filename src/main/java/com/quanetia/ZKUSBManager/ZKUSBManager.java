/*
 * Finds the first attached device that matches the ids and reports its permission state through
 * the listener, opening the system permission dialog when needed. The dialog's answer and the
 * attach and detach broadcasts arrive at mUsbReceiver. So registerUSBPermissionReceiver must run
 * before initUSBPermission, and unRegisterUSBPermissionReceiver once done. mVid and mPid are
 * shared between initUSBPermission and the receiver.
 */
package com.quanetia.ZKUSBManager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

/**
 * Asks for USB permission for the device with the given vendor and product id and reports the
 * answer, and that device's attach and detach, to the listener.
 */
public class ZKUSBManager {
    private static final String ACTION_USB_PERMISSION = "com.quanetia.ZKUSBManager.USB_PERMISSION";

    private final Context mContext;
    private final ZKUSBManagerListener mListener;
    /**
     * -1 matches no USB device, since USB ids are 16-bit unsigned, so broadcasts are ignored until
     * initUSBPermission sets the ids.
     */
    private int mVid = -1;
    private int mPid = -1;
    /**
     * Guards against registering twice, and against unregistering a receiver that is not
     * registered, which Context rejects with an exception.
     */
    private boolean mRegistered = false;

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null || device.getVendorId() != mVid || device.getProductId() != mPid) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // A missing grant extra counts as refused.
                mListener.onCheckPermission(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) ? 0 : -2);
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mListener.onUSBArrived(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mListener.onUSBRemoved(device);
            }
        }
    };

    public ZKUSBManager(Context context, ZKUSBManagerListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void registerUSBPermissionReceiver() {
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mUsbReceiver, filter);
        mRegistered = true;
    }

    public void unRegisterUSBPermissionReceiver() {
        if (mRegistered) {
            mContext.unregisterReceiver(mUsbReceiver);
            mRegistered = false;
        }
    }

    /**
     * Reports at once when the device is missing or already permitted; otherwise the system dialog
     * answers through the receiver.
     */
    public void initUSBPermission(int vid, int pid) {
        mVid = vid;
        mPid = pid;
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        UsbDevice device = null;
        for (UsbDevice d : usbManager.getDeviceList().values()) {
            if (d.getVendorId() == vid && d.getProductId() == pid) {
                device = d;
                break;
            }
        }
        if (device == null) {
            mListener.onCheckPermission(-1);
        } else if (usbManager.hasPermission(device)) {
            mListener.onCheckPermission(0);
        } else {
            // setPackage makes the permission broadcast go only to this app's own receiver.
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
            // From API 31 a PendingIntent must state its mutability. This one has to be mutable so
            // the system can add the device and grant extras that the receiver reads.
            int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            usbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, flags));
        }
    }
}
