/*
 * Wraps a serial port's streams behind a read/write/control API. SerialPortTransportDevice calls
 * setStream when it opens the port, after which read and write use those streams. Failures are
 * reported through return values instead of exceptions. Control transfers and vendor and product
 * IDs return fixed values.
 */
package com.quanetia.android.biometric.core.device.serialport;

import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZKSerialHOSTAPIService {
    private InputStream mInputStream = null;
    private OutputStream mOutPutStream = null;
    /**
     * Value reported by getTransportType to mark the connection as serial.
     */
    private final int TYPE_SERIAL = 1;

    public void setStream(InputStream mInputStream, OutputStream mOutPutStream) {
        this.mInputStream = mInputStream;
        this.mOutPutStream = mOutPutStream;
    }

    public int control(int RequestType, int request, int value, int index, byte[] buffer,
                       int length, int timeout) {
        return 0;
    }

    public int getProductID() {
        return -1;
    }

    public int getTransportType() {
        return TYPE_SERIAL;
    }

    public int getVendorID() {
        return -1;
    }

    public int read(byte[] buffer, int length, int timeout) {
        if (mInputStream == null) {
            LogHelper.e("Device not opened!");
            return 0;
        }
        int factReadSize = 0;
        long startTime = System.currentTimeMillis();

        // 获取缓冲区中可读的数据长度
        int available = 0;
        try {
            available = mInputStream.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Same bounded read as the transport device's read, but without the 10 ms sleep. It reads
        // at most min(available, length) bytes and returns 0 at once when nothing was buffered at
        // entry.
        int needReadLength = available > length ? length : available;

        while (needReadLength > 0 && (Math.abs(System.currentTimeMillis() - startTime) < timeout)) {
            try {
                // IO errors are logged and the read is retried until timeout ms have passed.
                factReadSize = mInputStream.read(buffer, 0, needReadLength);
                if (factReadSize > 0) {
                    ToolUtils.outputHexString(buffer, 0, factReadSize);
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogHelper.e("read fail, msg=" + e.getMessage() + " !");
            }
        }

        return factReadSize;
    }

    /**
     * Returns length on success and 0 on failure or before setStream, so callers can compare the
     * result with the requested length.
     */
    public int write(byte[] buffer, int length, int timeout) {
        if (mOutPutStream == null) {
            LogHelper.e("Device not opened!");
            return 0;
        }
        try {
            mOutPutStream.write(buffer, 0, length);
            ToolUtils.outputHexString(buffer, 0, length);
            return length;
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e("write fail, msg=" + e.getMessage() + " !");
            return 0;
        }
    }
}
