/*
 * Bluetooth transport that reaches a remote device through an RFCOMM socket found by MAC address.
 * init reads the MAC and an optional service UUID from the inherited parameters. open(int) then
 * turns the adapter on if needed, connects, and hands the socket's input and output streams to the
 * serial host API service that getConnectionService returns. read polls the input stream until
 * data arrives or the timeout ends, and write and control both send the raw buffer. close and
 * destroy shut the streams and the socket, so later I/O reports the device as not opened.
 */
package com.quanetia.android.biometric.core.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.bluetooth.exception.BHTTransportException;
import com.quanetia.android.biometric.core.device.serialport.ZKSerialHOSTAPIService;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BHTTransportDevice extends TransportDevice {

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothSocket mBluetoothSocket = null;
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;
    private String mMac = null;
    /**
     * Service UUID used to create the socket. It is static, so a UUID given to init on one
     * instance is used by every instance that opens afterwards.
     */
    public static UUID myuuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected Object deviceLock = new Object();
    ZKSerialHOSTAPIService zkSerialHOSTAPIService = new ZKSerialHOSTAPIService();


    public BHTTransportDevice(Context context) {
        super(context);
    }

    /**
     * Returns 0 and leaves mMac unset when the MAC parameter is missing or empty, and 1 otherwise.
     * open(int) refuses to run until a MAC has been stored here.
     */
    @Override
    public int init() {
        String mac = (String) parameters.get("param.key.BHT.mac");
        if (mac==null || mac.length()<=0) {
            return 0;
        }
        mMac = mac;
        String uuid = (String) parameters.get("param.key.BHT.uuid");
        if (uuid!=null && uuid.length()>0) {
            myuuid = UUID.fromString(uuid);
        }
        return 1;
    }

    @Override
    public void open(Object param) throws BiometricTransportException {
        throw BHTTransportException.openBHTDeviceFailed("not support", -5);
    }

    /**
     * The flags value is not used; the target comes only from the MAC and UUID set by init.
     */
    @Override
    public void open(int flags) throws BHTTransportException {

        //check params
        if (mMac==null){
            LogHelper.e("Invalid bluetooth params  !");
            throw BHTTransportException.invalidBHTDeviceParams();

        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == mBluetoothAdapter) {
            String str = "null adapter";
            LogHelper.e(str);
            throw BHTTransportException.openBHTDeviceFailed(str, -9);
        }

        // If the adapter is off, it is asked to turn on and the thread waits one second before
        // looking up the remote device. A refused enable request ends with code -10.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.enable()) {
                String str = "bluetooth is disable";
                System.out.println(str);
                throw BHTTransportException.openBHTDeviceFailed("bluetooth was disabled", -10);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(mMac);
        if (null == remoteDevice) {
            String str = "getRemoteDevice failed, mac=" + mMac;
            LogHelper.e(str);
            throw BHTTransportException.openBHTDeviceFailed(str, -11);
        }

        try {
            mBluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(myuuid);
            mBluetoothSocket.connect();
            mInputStream = mBluetoothSocket.getInputStream();
            mOutputStream = mBluetoothSocket.getOutputStream();
            zkSerialHOSTAPIService.setStream(mInputStream,mOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
            if (mBluetoothSocket != null) {
                try {
                    mBluetoothSocket.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
            mBluetoothSocket = null;
            mInputStream = null;
            mOutputStream = null;
            LogHelper.e("createRfcommSocketToServiceRecord or connect exception, msg=" + e.getMessage());
            throw BHTTransportException.openBHTDeviceFailed("connectdevice failed", -12);
        }
    }

    /**
     * Sends the first size bytes of the buffer exactly as write does; controlCode and timeOut are
     * ignored.
     */
    @Override
    public void control(int controlCode, byte[] buffer, int size, int timeOut) throws BHTTransportException {
        if (mOutputStream == null) {
            LogHelper.e("Device not opened!");
            throw BHTTransportException.deviceNotOpened();
        }
        try {
            mOutputStream.write(buffer, 0, size);
            ToolUtils.outputHexString(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e("write fail, msg=" + e.getMessage() + " !");
            throw BHTTransportException.writeFailed(e.getMessage());
        }
    }

    /**
     * Returns the count from the first read that yields bytes, or a value of 0 or less if nothing
     * arrives within timeOut milliseconds. A timeOut of 0 or less returns 0 without reading.
     */
    @Override
    public int read(int controlCode, byte[] buffer, int size, int timeOut) throws BHTTransportException {
        if (mInputStream == null) {
            LogHelper.e("Device not opened!");
            throw BHTTransportException.deviceNotOpened();
        }
        int ret = 0;
        int len = 0;
        long start = System.currentTimeMillis();

        // poll until data arrives or the timeout elapses
        while (Math.abs(System.currentTimeMillis() - start) < timeOut) {
            try {
                len = mInputStream.available();
                // At most size bytes are taken per pass. For example, with 20 bytes waiting and
                // size 8, read asks for 8 and the other 12 stay in the stream for the next call.
                len = len > size ? size : len;
                if (len <= 0) {
                    continue;
                }
                ret = mInputStream.read(buffer, 0, len);
                if(ret<=0){
                    continue;
                }
                ToolUtils.outputHexString(buffer);
                break;
            } catch (IOException e) {
                e.printStackTrace();
                LogHelper.e("read fail, msg=" + e.getMessage() + " !");
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
                LogHelper.e("read fail, msg=" + ex.getMessage() + " !");
            }
        }
        return ret;
    }

    /**
     * Writes the first size bytes of the buffer to the socket stream, ignoring controlCode and
     * timeOut. An IOException becomes writeFailed carrying its message.
     */
    @Override
    public void write(int controlCode, byte[] buffer, int size, int timeOut) throws BHTTransportException {
        if (mOutputStream == null) {
            LogHelper.e("Device not opened!");
            throw BHTTransportException.deviceNotOpened();
        }
        try {
            mOutputStream.write(buffer, 0, size);
            ToolUtils.outputHexString(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e("write fail, msg=" + e.getMessage() + " !");
            throw BHTTransportException.writeFailed(e.getMessage());
        }
    }

    /**
     * Does nothing unless a socket exists. Otherwise it closes the output stream, then the input
     * stream, then the socket, only logging each failure. All three fields are nulled, so later
     * read or write calls throw deviceNotOpened.
     */
    @Override
    public void close(int flags) throws BHTTransportException {
        if (mBluetoothSocket != null) {
            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mOutputStream = null;
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mInputStream = null;
            if (mBluetoothSocket != null) {
                try {
                    mBluetoothSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mBluetoothSocket = null;
            }
        }
    }

    /**
     * Closes with flags 0 and only logs any exception, so it never throws.
     */
    @Override
    public void destroy() {
        try {
            close(0);
        } catch (BHTTransportException e) {
            e.printStackTrace();
        }
    }

    @Override
    public TransportType getType() {
        return TransportType.BLUETOOTH;
    }

    /**
     * Returns the single host API service instance, whose streams are set by each successful
     * open(int).
     */
    @Override
    public Object getConnectionService() {
        return zkSerialHOSTAPIService;

    }

    @Override
    public void setCtlRetryFlag(boolean retryFlag) {

    }

    @Override
    public void free(int flags) throws BHTTransportException {

    }

    @Override
    public String getSerialNumber(int level) {
        return "";
    }

    @Override
    public void reset2(int flags) throws BiometricTransportException {

    }
}
