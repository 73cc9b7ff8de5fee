/*
 * Serial-port transport built on the cn.pda.serialport SerialPort class. The port is chosen by the
 * number passed to open(int), and the speed by the baud-rate parameter read in init. open(int)
 * opens the port and hands its streams to the serial host API service returned by
 * getConnectionService. read and write then move raw bytes through those streams, while control
 * always throws. close releases the streams and the port, then uses a fresh SerialPort to switch
 * off the power lines named in powerStr and to drive mGpio low when it is set.
 */
package com.quanetia.android.biometric.core.device.hhserialport;

import android.content.Context;

import cn.pda.serialport.SerialPort;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.serialport.ZKSerialHOSTAPIService;
import com.quanetia.android.biometric.core.device.serialport.exception.SerialPortTransportException;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HHSerialPortTransportDevice extends TransportDevice {


    private InputStream mInputStream = null;

    private OutputStream mOutputStream = null;

    /**
     * Default speed, kept when the value given to init is 0 or less.
     */
    private int mBaudRate = 115200;

    private int mWaitOn = 0;

    private SerialPort serialPort = null;

    /**
     * Comma-separated names of power lines that close switches off. Only 3.3V, 5V, scan power,
     * psam power and rfid power have an effect, and the empty default matches none of them.
     */
    private String powerStr = "";
    /**
     * GPIO line driven low on close; -1 means none.
     */
    private int mGpio = -1;

    private int index = 0;
    private ZKSerialHOSTAPIService zkSerialHOSTAPIService = new ZKSerialHOSTAPIService();
    public HHSerialPortTransportDevice(Context context) {
        super(context);
    }

    /**
     * The baud-rate parameter must be present as an Integer because it is unboxed directly. The
     * method always returns 1.
     */
    @Override
    public int init() {
        int baudRate = (Integer)parameters.get("param.key.baudrate");
        if (baudRate > 0) {
            mBaudRate = baudRate;
        }

        return 1;
    }


    @Override
    public void open(Object param) throws BiometricTransportException {
        throw SerialPortTransportException.openSerialDeviceFailed();
    }

    /**
     * The flags argument is the port number and must be 0 to 64 inclusive. It is stored in index
     * so that destroy can pass it back to SerialPort.close.
     */
    @Override
    public void open(int flags) throws SerialPortTransportException {
        int index = flags;
        if(index<0 || index>64 || mBaudRate<=0){
            LogHelper.e("Invalid serialport params  !");
            throw SerialPortTransportException.invalidSerialDeviceParams();
        }else {
            this.index = index;
        }
        try {
            serialPort = new SerialPort();
            serialPort = new SerialPort(index,mBaudRate,0);
            mOutputStream = serialPort.getOutputStream();
            mInputStream = serialPort.getInputStream();
            zkSerialHOSTAPIService.setStream(mInputStream,mOutputStream);
        }catch (Exception ex){
            serialPort = null;
            mInputStream = null;
            mOutputStream = null;
            LogHelper.e("open fail!, msg= " +ex.getMessage());
            throw SerialPortTransportException.openSerialDeviceFailed(ex.getMessage());
        }
        // A port that opened without an exception but yields a null stream is still reported as an
        // open failure.
        if(serialPort==null || mInputStream==null || mOutputStream==null){
            LogHelper.e("opendevice fail!");
            throw SerialPortTransportException.openSerialDeviceFailed();
        }

    }

    @Override
    public void control(int controlCode, byte[] buffer, int size, int timeOut) throws SerialPortTransportException {
        LogHelper.e("Method not support!");
        throw SerialPortTransportException.methodNotSupport();
    }

    /**
     * Returns the count from the first read that gives at least one byte, or 0 or less once
     * timeOut milliseconds pass. Errors are logged and retried until then, and only the bytes
     * actually read are dumped as hex.
     */
    @Override
    public int read(int controlCode, byte[] buffer, int size, int timeOut) throws SerialPortTransportException {
        if(serialPort==null || mInputStream==null){
            LogHelper.e("Device not opened!");
            throw SerialPortTransportException.deviceNotOpened();
        }
        int ret = 0;
        long start = System.currentTimeMillis();
        // poll until data arrives or the timeout elapses
        while (Math.abs(System.currentTimeMillis() - start) < timeOut) {
            try {
                ret = mInputStream.read(buffer, 0, size);
                if(ret<=0){
                    continue;
                }
                ToolUtils.outputHexString(buffer, 0, ret);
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

    @Override
    public void write(int controlCode, byte[] buffer, int size, int timeOut) throws SerialPortTransportException {
        if(serialPort==null || mOutputStream==null) {
            LogHelper.e("Device not opened!");
            throw SerialPortTransportException.deviceNotOpened();
        }
        try {
            mOutputStream.write(buffer, 0, size);
            LogHelper.i("write len:"+size);
            ToolUtils.outputHexString(buffer, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e("write fail, msg=" + e.getMessage() + " !");
            throw SerialPortTransportException.writeFailed(e.getMessage());
        }
    }

    /**
     * Any IOException while closing the streams is ignored, and the port is closed with the
     * caller's flags. The power-off steps below run whether or not a port was open. For example,
     * with powerStr set to 3.3V,5V the split gives two names, so both power3v3off and power_5Voff
     * are called.
     */
    @Override
    public void close(int flags) throws SerialPortTransportException {
        if(serialPort!=null){
            try {
                mInputStream.close();
                mOutputStream.close();
            } catch (IOException e) {
            }
            serialPort.close(flags);
            serialPort = null;
        }
        // A new SerialPort instance is made only to issue the power and GPIO calls, and it is
        // dropped afterwards.
        serialPort = new SerialPort();
        String[] strings = powerStr.split(",");
        for (int i = 0; i < strings.length; i++) {
            if ("3.3V".equals(strings[i])) {
                serialPort.power3v3off();
            } else if ("5V".equals(strings[i])) {
                serialPort.power_5Voff();
            } else if ("scan power".equals(strings[i])) {
                serialPort.scaner_poweroff();
            } else if ("psam power".equals(strings[i])) {
                serialPort.psam_poweroff();
            } else if ("rfid power".equals(strings[i])) {
                serialPort.rfid_poweroff();
            }
        }

        if (mGpio != -1) {
            serialPort.setGPIOlow(mGpio);
        }
        serialPort = null;

    }

    /**
     * Closes with the port number stored by open(int) and only logs any failure.
     */
    @Override
    public void destroy() {

        try {
            close(this.index);
        } catch (SerialPortTransportException e) {
            e.printStackTrace();
        }

    }

    @Override
    public TransportType getType() {
        return TransportType.SERIALPORT;
    }

    @Override
    public Object getConnectionService() {
        return zkSerialHOSTAPIService;

    }

    @Override
    public void setCtlRetryFlag(boolean retryFlag) {

    }

    @Override
    public void free(int flags) throws SerialPortTransportException {

    }

    @Override
    public String getSerialNumber(int level) {
        return "";
    }

    @Override
    public void reset2(int flags) throws BiometricTransportException {

    }
}
