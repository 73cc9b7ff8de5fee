// Stands for the handheld PDA vendor's serial-port and power-control SDK (JNI driver). This machine
// has no such device: opening a port fails with an IOException and the power/GPIO switches do nothing.
package cn.pda.serialport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    public SerialPort() {
    }

    public SerialPort(int port, int baudrate, int flags) throws IOException {
        throw new IOException("no PDA serial port " + port + " on this device");
    }

    public InputStream getInputStream() {
        return null;
    }

    public OutputStream getOutputStream() {
        return null;
    }

    public void close(int port) {
    }

    public void power3v3on() {
    }

    public void power3v3off() {
    }

    public void power_5Von() {
    }

    public void power_5Voff() {
    }

    public void scaner_poweron() {
    }

    public void scaner_poweroff() {
    }

    public void psam_poweron() {
    }

    public void psam_poweroff() {
    }

    public void rfid_poweron() {
    }

    public void rfid_poweroff() {
    }

    public void setGPIOhigh(int gpio) {
    }

    public void setGPIOlow(int gpio) {
    }
}
