/*
 * Holds one USB connection and its bulk endpoints, plus static state shared by every instance in
 * the process: the cached UsbManager, the last device-list snapshot and the current device index.
 * Setup code must supply the connection, interface and endpoints through the setters; until then,
 * control, read and write return -1. close releases the interface before closing the connection.
 * reset clears the static state, so the next lookup fetches a new manager.
 */
package com.quanetia.android.biometric.core.device.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.Map;

class USBHandler {
    private Context context = null;
    /**
     * Static, so the manager fetched through the first context passed is reused by every instance
     * until reset.
     */
    private static UsbManager usbManager;
    private static Map<String, UsbDevice> usbDeviceList;
    /**
     * Shared by all instances; -1 means no device has been chosen.
     */
    private static int currentDeviceIndex = -1;
    private UsbDeviceConnection usbDeviceConnection = null;
    private UsbEndpoint inEndpoint = null;
    private UsbEndpoint outEndpoint = null;

    private String strSerialNumber = "";
    /**
     * Values recorded by setUsbConnectionConfig and handed back unchanged by
     * getUsbConnectionConfig.
     */
    private int nPid = 0;
    private int nVID = 0;
    private int nFd = 0;
    private int nInEndPoint = 0;
    private int nOutEndpoint = 0;
    private UsbInterface mUsbInterface = null;

    /**
     * 默认的设备索引定义
     */
    private static final int DEFAULT_DEVICE_INDEX = -1;

    public static void reset() {
        currentDeviceIndex = DEFAULT_DEVICE_INDEX;
        usbDeviceList = null;
        usbManager = null;
    }

    public void setUsbConnectionConfig(int vid, int pid, int fd, int inEndpoint, int outEndpoint) {
        nPid = pid;
        nVID = vid;
        nFd = fd;
        nInEndPoint = inEndpoint;
        nOutEndpoint = outEndpoint;
    }

    public void getUsbConnectionConfig(int[] vid, int[] pid, int[] fd,
                                       int[] inEndpoint, int[] outEndPoint) {
        // Each array is an out parameter whose first slot receives a value. If any array is null,
        // none is filled and the call returns silently.
        if (vid == null || pid == null || fd == null
                || inEndpoint == null || outEndPoint == null) {
            return;
        }
        vid[0] = nVID;
        pid[0] = nPid;
        fd[0] = nFd;
        inEndpoint[0] = nInEndPoint;
        outEndPoint[0] = nOutEndpoint;
    }

    public static int getCurrentDeviceIndex() {
        return currentDeviceIndex;
    }

    public static void setCurrentDeviceIndex(int currentDeviceIndex) {
        USBHandler.currentDeviceIndex = currentDeviceIndex;
    }

    public static UsbManager getUsbManager(Context context) {
        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        return usbManager;
    }

    /**
     * Refreshes the snapshot on every call. If no manager can be obtained, the previous snapshot,
     * possibly null, is returned.
     */
    public static Map<String, UsbDevice> getUSBDeviceList(Context context) {
        if (getUsbManager(context) != null) {
            usbDeviceList = usbManager.getDeviceList();
        } else {
            LogHelper.e("Get USBDeviceList failed because of USBManager is null!");
        }
        return usbDeviceList;
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbDeviceConnection;
    }

    public void setUsbDeviceConnection(UsbDeviceConnection usbDeviceConnection) {
        this.usbDeviceConnection = usbDeviceConnection;
    }

    public void setUsbInterface(UsbInterface mUsbInterface) {
        this.mUsbInterface = mUsbInterface;
    }

    public UsbEndpoint getInEndpoint() {
        return inEndpoint;
    }

    public void setInEndpoint(UsbEndpoint inEndpoint) {
        this.inEndpoint = inEndpoint;
    }

    public UsbEndpoint getOutEndpoint() {
        return outEndpoint;
    }

    public void setOutEndpoint(UsbEndpoint outEndpoint) {
        this.outEndpoint = outEndpoint;
    }

    public USBHandler(Context context) {
        this.context = context;
    }

    public void setStrSerialNumber(String strSerialNumber) {
        // Null is ignored, so the getter returns either the initial empty string or the last
        // non-null serial number.
        if (strSerialNumber != null) {
            this.strSerialNumber = strSerialNumber;
        }
    }

    public String getStrSerialNumber() {
        return this.strSerialNumber;
    }

    /**
     * Fields of a USB setup packet's request type: the type sits in bits 5-6 and the recipient in
     * bits 0-4, so they combine by bitwise OR.
     */
    protected static final int USB_TYPE_STANDARD = (0x00 << 5);
    protected static final int USB_TYPE_CLASS = (0x01 << 5);
    protected static final int USB_TYPE_VENDOR = (0x02 << 5);
    protected static final int USB_TYPE_RESERVED = (0x03 << 5);

    protected static final int USB_RECIP_DEVICE = 0x00;
    protected static final int USB_RECIP_INTERFACE = 0x01;
    protected static final int USB_RECIP_ENDPOINT = 0x02;
    protected static final int USB_RECIP_OTHER = 0x03;

    public int control(int RequestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        if (this.usbDeviceConnection == null) {
            return -1;
        }
        // Result of controlTransfer is the transferred length or a negative value on failure; -1
        // here means no connection has been set.
        return usbDeviceConnection.controlTransfer(RequestType, request, value, index, buffer, length, timeout);
    }

    public int control(byte[] cmd, int len, int timeout) {
        // Combines to 0x40: device recipient, vendor type and, with bit 7 clear, host-to-device
        // direction. cmd is sent with request code 0xFA, value 0 and index 0.
        return control(USB_RECIP_DEVICE | USB_TYPE_VENDOR, 0xFA, 0, 0, cmd, len, timeout);
    }

    public int read(byte[] buffer, int length, int timeout) {
        if (this.inEndpoint == null || this.usbDeviceConnection == null) {
            return -1;
        }
        // Bulk transfer on the in endpoint. The result is the number of bytes received or negative
        // on failure, matching the -1 returned when setup is missing.
        return usbDeviceConnection.bulkTransfer(this.inEndpoint, buffer, length, timeout);
    }

    public int write(byte[] buffer, int length, int timeout) {
        if (this.outEndpoint == null || this.usbDeviceConnection == null) {
            return -1;
        }
        return usbDeviceConnection.bulkTransfer(this.outEndpoint, buffer, length, timeout);
    }

    public void close() {
        if (usbDeviceConnection != null) {
            // The interface is released first, then the connection is closed. Both fields are
            // cleared, so a second close does nothing.
            if (mUsbInterface != null)
                usbDeviceConnection.releaseInterface(mUsbInterface);

            mUsbInterface = null;

            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }
    }

}
