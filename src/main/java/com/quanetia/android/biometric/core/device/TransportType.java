/*
 * Transport kinds; TransportManager builds a separate device class for each.
 */
package com.quanetia.android.biometric.core.device;

public enum TransportType {
    USB,
    BLUETOOTH,
    SERIALPORT
}
