/*
 * Wraps one USB device behind the TransportDevice API. init() copies the vendor and product ids
 * from the parameters. open(index) finds, opens and claims the device, then stores the connection,
 * interface, endpoints and serial in usbHandler, and read, write and control go through that
 * handler. checkOpened guards each transfer, and close or destroy release the connection through
 * the handler; the transfer methods do not use their index argument.
 */
package com.quanetia.android.biometric.core.device.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.util.Map;

/**
 * USB transport for the device with the "param.key.vid"/"param.key.pid" ids: open(index) takes
 * the index-th such device (USB permission must already be granted) and claims its first
 * interface; write/read go to its out/in endpoints, control to the vendor request of USBHandler.
 */
public class USBTransportDevice extends TransportDevice {
    private final USBHandler usbHandler;
    /**
     * Zero until init() accepts both parameters.
     */
    private int vid = 0;
    private int pid = 0;

    public USBTransportDevice(Context context) {
        super(context);
        usbHandler = new USBHandler(context);
    }

    @Override
    public int init() {
        Object v = parameters.get("param.key.vid");
        Object p = parameters.get("param.key.pid");
        // Both values must be Integer objects; a Long, a String or a missing key leaves the ids
        // unchanged and returns 0.
        if (!(v instanceof Integer) || !(p instanceof Integer)) {
            return 0;
        }
        vid = (Integer) v;
        pid = (Integer) p;
        return 1;
    }

    @Override
    public void open(Object param) throws BiometricTransportException {
        throw new BiometricTransportException("method not support", -5);
    }

    @Override
    public void open(int index) throws BiometricTransportException {
        UsbDevice device = null;
        Map<String, UsbDevice> devices = USBHandler.getUSBDeviceList(context);
        int found = 0;
        if (devices != null) {
            for (UsbDevice d : devices.values()) {
                // found counts matching devices only and is compared before it is incremented. For
                // index 1 the first match fails (0 == 1) and the second is taken (1 == 1). The
                // order follows the device map's iteration.
                if (d.getVendorId() == vid && d.getProductId() == pid && found++ == index) {
                    device = d;
                    break;
                }
            }
        }
        if (device == null) {
            LogHelper.e("USB device not found, vid=" + vid + ", pid=" + pid);
            throw new BiometricTransportException("usb device not found", -1);
        }
        UsbManager usbManager = USBHandler.getUsbManager(context);
        if (!usbManager.hasPermission(device)) {
            // Code -6 tells a missing permission apart from a missing device (-1).
            throw new BiometricTransportException("usb permission denied", -6);
        }
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null || device.getInterfaceCount() == 0) {
            throw new BiometricTransportException("open usb device failed", -1);
        }
        UsbInterface usbInterface = device.getInterface(0);
        // force true lets the claim detach a kernel driver. On failure the connection is closed
        // before throwing, so it is not left open.
        if (!connection.claimInterface(usbInterface, true)) {
            connection.close();
            throw new BiometricTransportException("claim usb interface failed", -1);
        }
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        // Control endpoints are skipped. If several endpoints share a direction the last one wins,
        // and a direction with none stays null and is passed on as address 0.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_CONTROL) {
                continue;
            }
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                in = ep;
            } else {
                out = ep;
            }
        }
        usbHandler.setUsbDeviceConnection(connection);
        usbHandler.setUsbInterface(usbInterface);
        usbHandler.setInEndpoint(in);
        usbHandler.setOutEndpoint(out);
        // The serial is read once, here; getSerialNumber returns this stored value for any index.
        usbHandler.setStrSerialNumber(connection.getSerial());
        usbHandler.setUsbConnectionConfig(vid, pid, connection.getFileDescriptor(),
                in == null ? 0 : in.getAddress(), out == null ? 0 : out.getAddress());
        USBHandler.setCurrentDeviceIndex(index);
    }

    private void checkOpened() throws BiometricTransportException {
        if (usbHandler.getUsbDeviceConnection() == null) {
            LogHelper.e("Device not opened!");
            throw new BiometricTransportException("device not opened", -3);
        }
    }

    @Override
    public void control(int index, byte[] buffer, int size, int timeout) throws BiometricTransportException {
        checkOpened();
        if (usbHandler.control(buffer, size, timeout) < 0) {
            throw new BiometricTransportException("control transfer failed", -4);
        }
    }

    /**
     * Returns the bytes received at buffer[0], or 0 when nothing came within the timeout.
     */
    @Override
    public int read(int index, byte[] buffer, int size, int timeout) throws BiometricTransportException {
        checkOpened();
        int ret = usbHandler.read(buffer, size, timeout);
        if (ret > 0) {
            ToolUtils.outputHexString(buffer, 0, ret);
        }
        // Negative handler results are returned as 0, the same as nothing received, so a failed
        // transfer does not throw here and a polling caller keeps reading.
        return Math.max(ret, 0);
    }

    @Override
    public void write(int index, byte[] buffer, int size, int timeout) throws BiometricTransportException {
        checkOpened();
        if (usbHandler.write(buffer, size, timeout) < 0) {
            throw new BiometricTransportException("write failed", -4);
        }
        // Logged only after the handler has accepted the write.
        ToolUtils.outputHexString(buffer, 0, size);
    }

    @Override
    public void close(int index) throws BiometricTransportException {
        // index is not used; the handler's one stored connection is closed.
        usbHandler.close();
    }

    @Override
    public void free(int index) throws BiometricTransportException {
    }

    @Override
    public void reset2(int index) throws BiometricTransportException {
    }

    @Override
    public void destroy() {
        usbHandler.close();
    }

    @Override
    public TransportType getType() {
        return TransportType.USB;
    }

    @Override
    public Object getConnectionService() {
        return usbHandler;
    }

    @Override
    public void setCtlRetryFlag(boolean retry) {
    }

    @Override
    public String getSerialNumber(int index) {
        return usbHandler.getStrSerialNumber();
    }
}
