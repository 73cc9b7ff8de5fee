/*
 * Serial transport errors built by factories with fixed codes: -1 open failed, -2 bad parameters,
 * -3 not opened, -4 write failed, -5 unsupported method. The codes for open failure, not opened,
 * write failure and unsupported method are the ones USBTransportDevice uses.
 */
package com.quanetia.android.biometric.core.device.serialport.exception;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

public class SerialPortTransportException extends BiometricTransportException {

    public SerialPortTransportException(String message, int errorCode) {
        super(message, errorCode);
    }

    public static SerialPortTransportException openSerialDeviceFailed() {
        // Without a detail, the message ends in the bare prefix "open serial device failed: ".
        return openSerialDeviceFailed("");
    }

    public static SerialPortTransportException openSerialDeviceFailed(String message) {
        return new SerialPortTransportException("open serial device failed: " + message, -1);
    }

    public static SerialPortTransportException invalidSerialDeviceParams() {
        return new SerialPortTransportException("invalid serial device params", -2);
    }

    public static SerialPortTransportException deviceNotOpened() {
        return new SerialPortTransportException("device not opened", -3);
    }

    public static SerialPortTransportException writeFailed(String message) {
        return new SerialPortTransportException("write failed: " + message, -4);
    }

    public static SerialPortTransportException methodNotSupport() {
        return new SerialPortTransportException("method not support", -5);
    }
}
