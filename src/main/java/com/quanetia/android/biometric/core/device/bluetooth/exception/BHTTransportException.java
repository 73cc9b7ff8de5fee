/*
 * Bluetooth transport errors built by factories with fixed codes: -2 bad parameters, -3 not
 * opened, -4 write failed. An open failure takes the caller's code and adds a prefix to its
 * message.
 */
package com.quanetia.android.biometric.core.device.bluetooth.exception;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

public class BHTTransportException extends BiometricTransportException {

    public BHTTransportException(String message, int errorCode) {
        super(message, errorCode);
    }

    public static BHTTransportException openBHTDeviceFailed(String message, int errorCode) {
        // The caller's message follows the fixed prefix, as in "open bluetooth device failed:
        // timeout".
        return new BHTTransportException("open bluetooth device failed: " + message, errorCode);
    }

    public static BHTTransportException invalidBHTDeviceParams() {
        return new BHTTransportException("invalid bluetooth device params", -2);
    }

    public static BHTTransportException deviceNotOpened() {
        return new BHTTransportException("device not opened", -3);
    }

    public static BHTTransportException writeFailed(String message) {
        return new BHTTransportException("write failed: " + message, -4);
    }
}
