/*
 * Package-private holder for one USB device's manager, connection, interface and bulk in and out
 * endpoints; it has no behavior.
 */
package com.quanetia.android.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

class UsbHandle {
	UsbManager mUsbManager;
	UsbDevice device;
	UsbDeviceConnection hConn;
	UsbInterface usbInterface;
	UsbEndpoint EP_bulk_in;
	UsbEndpoint EP_bulk_out;
}
