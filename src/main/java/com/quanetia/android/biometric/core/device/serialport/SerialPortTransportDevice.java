/*
 * Adapts a serial port device file to the transport interface. init reads the port name and baud
 * rate from the parameters map. open(int) opens the port, hands its streams to a
 * ZKSerialHOSTAPIService and drains stale input; read, write and close then work on those same
 * streams. The service returned by getConnectionService shares the streams with this object, so
 * both see the same port. init must store a name before open(int) is called, and open(Object) and
 * control always throw.
 */
package com.quanetia.android.biometric.core.device.serialport;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.serialport.exception.SerialPortTransportException;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;
import com.quanetia.android.util.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortTransportDevice extends TransportDevice {
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;
    /**
     * Baud rate kept when init receives a value of zero or less.
     */
    private int mBaudRate = 115200;
    private String mSerialName = null;
    private SerialPort serialPort = null;
    private int index = 0;
    /**
     * Created once in the constructor and kept for the object's lifetime; each open(int) gives it
     * the newly opened streams.
     */
    private ZKSerialHOSTAPIService zkSerialHOSTAPIService;

    public SerialPortTransportDevice(Context context) {
        super(context);

        this.zkSerialHOSTAPIService = new ZKSerialHOSTAPIService();
    }

    @Override
    public int init() {
        int baudRate = (int) parameters.get("param.key.baudrate");
        String serialname = (String) parameters.get("param.key.serialname");
        // Returns 0 and leaves the stored settings unchanged when the name is absent or empty;
        // otherwise it stores the name and returns 1.
        if (serialname == null || serialname.isEmpty()) {
            return 0;
        }
        mSerialName = serialname;

        // check params
        if (baudRate <= 0) {
            // use default value
        } else {
            // A positive rate replaces the current one; zero or negative keeps the previous value,
            // which is 115200 unless an earlier init set another.
            mBaudRate = baudRate;
        }
        return 1;
    }

    @Override
    public void open(Object obj) throws BiometricTransportException {
        // Opening by object is not offered here; callers must use open(int).
        throw SerialPortTransportException.openSerialDeviceFailed();
    }

    @Override
    public void open(int index) throws SerialPortTransportException {
        // Fails before touching the device when init has not stored a name.
        if (mSerialName == null || mSerialName.isEmpty() || mBaudRate <= 0) {
            LogHelper.e("Invalid serialport params  !");
            throw SerialPortTransportException.invalidSerialDeviceParams();
        }
        this.index = index;
        try {
            this.serialPort = new SerialPort(new File(mSerialName), mBaudRate);
            mOutputStream = serialPort.getOutputStream();
            mInputStream = serialPort.getInputStream();
            zkSerialHOSTAPIService.setStream(mInputStream, mOutputStream);
        } catch (Exception exception) {
            // All three fields are reset together, so read, write and close treat a failed open as
            // "not opened" rather than using a half-built port.
            serialPort = null;
            mOutputStream = null;
            mInputStream = null;
            LogHelper.e("open fail!, msg= " + exception.getMessage());
            throw SerialPortTransportException.openSerialDeviceFailed(exception.getMessage());
        }

        // 此处清除串口中已缓存的数据
        try {
            // Drains bytes already waiting on the port. The 500 ms window restarts whenever data
            // arrives, so the loop ends only after 500 ms pass with nothing new. For example,
            // bytes arriving at 0, 300 and 700 ms keep it running until about 1200 ms. Errors
            // while draining are ignored and do not fail the open.
            long start = System.currentTimeMillis();
            while (Math.abs(System.currentTimeMillis() - start) < 500) {
                int size = mInputStream.available();
                if (size > 0) {
                    start = System.currentTimeMillis();
                    byte[] data = new byte[size];
                    mInputStream.read(data);
                }
            }
        } catch (Exception exception) {
        }

        // check result
        if (serialPort == null || mOutputStream == null || mInputStream == null) {
            // Final check that the port and both streams are still set after draining.
            LogHelper.e("opendevice fail!");
            throw SerialPortTransportException.openSerialDeviceFailed();
        }
    }

    @Override
    public void control(int index, byte[] lpOutBuffer, int offset, int mOutBufferLength)
                throws SerialPortTransportException {
        // This transport offers no control transfers; every call throws.
        LogHelper.e("Method not support!");
        throw SerialPortTransportException.methodNotSupport();
    }

    @Override
    public int read(int index, byte[] buffer, int length, int timeout) throws SerialPortTransportException {
        if (serialPort == null || mInputStream == null) {
            throw SerialPortTransportException.deviceNotOpened();
        }
        int factReadSize = 0;
        long startTime = System.currentTimeMillis();

        // 获取缓冲区中可读的数据长度
        int available = 0;
        try {
            available = mInputStream.available();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Reads at most min(available, length) bytes into buffer from offset 0, so a call never
        // waits for more than was buffered at entry. For example, 300 bytes buffered with length
        // 256 reads up to 256; nothing buffered returns 0 at once without waiting for timeout.
        int needReadLength = available > length ? length : available;

        // Each attempt sleeps 10 ms first. The loop stops at the first read that returns bytes, or
        // once timeout ms have passed. Read errors are logged and retried rather than thrown.
        while (needReadLength > 0 && (Math.abs(System.currentTimeMillis() - startTime) < timeout)) {
            ToolUtils.sleep(10);
            try {
                factReadSize = mInputStream.read(buffer, 0, needReadLength);
                if (factReadSize > 0) {
                    ToolUtils.outputHexString(buffer, 0, factReadSize);
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogHelper.e("read fail, msg=" + e.getMessage() + " !");
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                LogHelper.e("read fail, msg=" + e.getMessage() + " !");
            }
        }

        // Zero when nothing was read, or -1 if the last read reported end of stream.
        return factReadSize;
    }

    @Override
    public void write(int index, byte[] lpOutBuffer, int mOutBufferLength, int timeout)
                throws SerialPortTransportException {
        if (serialPort == null || mOutputStream == null) {
            throw SerialPortTransportException.deviceNotOpened();
        }

        try {
            // Writes the whole requested length in one call and logs it in hex only after success;
            // an IOException becomes a writeFailed exception.
            mOutputStream.write(lpOutBuffer, 0, mOutBufferLength);
            ToolUtils.outputHexString(lpOutBuffer, 0, mOutBufferLength);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e("write fail, msg=" + e.getMessage() + " !");
            throw SerialPortTransportException.writeFailed(e.getMessage());
        }
    }

    @Override
    public void free(int index) throws SerialPortTransportException {
    }

    @Override
    public void close(int index) throws SerialPortTransportException {
        // Both streams are closed before the port. Stream close errors are ignored so the port is
        // still closed and the field cleared, which makes a second close do nothing.
        if (serialPort != null) {
            try {
                mInputStream.close();
                mOutputStream.close();
            } catch (IOException ignored) {
            }
            serialPort.close();
            serialPort = null;
        }
    }

    @Override
    public void destroy() {
        try {
            // Uses the index stored by the last open(int); close errors are only printed, so
            // destroy does not throw.
            close(index);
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
        // Returns the same service object every time; its streams are the ones set by the latest
        // open(int).
        return zkSerialHOSTAPIService;
    }

    @Override
    public String getSerialNumber(int index) {
        return "";
    }

    @Override
    public void reset2(int index) throws BiometricTransportException {
    }

    @Override
    public void setCtlRetryFlag(boolean bRetry) {
    }
}
