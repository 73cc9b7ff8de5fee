package com.quanetia.ZKUSBManager;

import android.hardware.usb.UsbDevice;

public interface ZKUSBManagerListener {
    /**
     * result is 0 when permission is granted, -1 when the device is missing, -2 when refused.
     */
    void onCheckPermission(int result);

    void onUSBArrived(UsbDevice device);

    void onUSBRemoved(UsbDevice device);
}
