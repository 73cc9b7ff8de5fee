/*
 * Factory that maps a TransportType to its transport class. type must not be null, since a switch
 * on a null enum throws NullPointerException.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.device.bluetooth.BHTTransportDevice;
import com.quanetia.android.biometric.core.device.serialport.SerialPortTransportDevice;
import com.quanetia.android.biometric.core.device.usb.USBTransportDevice;

public class TransportManager {

    public static TransportDevice createTransportDevice(Context context, TransportType type) {
        switch (type) {
            case USB:
                return new USBTransportDevice(context);
            case BLUETOOTH:
                return new BHTTransportDevice(context);
            case SERIALPORT:
                return new SerialPortTransportDevice(context);
            default:
                // Not reached by any of the three current constants.
                return null;
        }
    }
}
