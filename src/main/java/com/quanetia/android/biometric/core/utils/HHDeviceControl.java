/*
 * Switches device power rails and GPIO lines through one shared SerialPort, and briefly opens and
 * closes a serial port. The power methods take a comma-separated list of rail names. Each name is
 * logged, then matched exactly against fixed labels to choose the on or off call.
 */
package com.quanetia.android.biometric.core.utils;

import cn.pda.serialport.SerialPort;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

public class HHDeviceControl {
    /**
     * Created at class load and shared by every power and GPIO method; only HHDeviceSwitchSerial
     * builds its own port.
     */
    private static SerialPort mSerialPort = new SerialPort();

    public static void HHDevicePowerOn(String type) {
        // Tokens are not trimmed, so "3.3V, 5V" yields " 5V", which matches no label and is only
        // logged, as are unknown names.
        String[] split = type.split(",");
        for (int i = 0; i < split.length; i++) {
            LogHelper.i("SerialPort Power=" + split[i]);
            if ("3.3V".equals(split[i])) {
                mSerialPort.power3v3on();
            } else if ("5V".equals(split[i])) {
                mSerialPort.power_5Von();
            } else if ("scan power".equals(split[i])) {
                mSerialPort.scaner_poweron();
            } else if ("psam power".equals(split[i])) {
                mSerialPort.psam_poweron();
            } else if ("rfid power".equals(split[i])) {
                mSerialPort.rfid_poweron();
            }
        }
    }

    /**
     * Uses the same labels as HHDevicePowerOn to pick the matching off calls.
     */
    public static void HHDevicePowerOff(String type) {
        String[] split = type.split(",");
        for (int i = 0; i < split.length; i++) {
            LogHelper.i("SerialPort Power=" + split[i]);
            if ("3.3V".equals(split[i])) {
                mSerialPort.power3v3off();
            } else if ("5V".equals(split[i])) {
                mSerialPort.power_5Voff();
            } else if ("scan power".equals(split[i])) {
                mSerialPort.scaner_poweroff();
            } else if ("psam power".equals(split[i])) {
                mSerialPort.psam_poweroff();
            } else if ("rfid power".equals(split[i])) {
                mSerialPort.rfid_poweroff();
            }
        }
    }

    public static void HHDeviceGpioHigh(int type) {
        mSerialPort.setGPIOhigh(type);
    }

    public static void HHDeviceGpioLow(int type) {
        mSerialPort.setGPIOlow(type);
    }

    public static void HHDeviceSwitchSerial(int type) {
        try {
            // A separate port is opened and closed at once; any IOException is printed and
            // swallowed, so callers never see a failure.
            SerialPort serialPort = new SerialPort(11, 115200, 0);
            serialPort.close(11);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
