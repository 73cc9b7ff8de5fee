/*
 * Base of the transports: a parameter map filled through the ConfigurationInterface methods, then
 * init() to apply it, open by index, byte transfers and close. Each I/O method takes a device
 * index, and failures throw BiometricTransportException.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

import java.util.HashMap;
import java.util.Map;

/**
 * Raw transport (USB, serial port, Bluetooth) under a biometric device. Subclasses read their
 * settings from parameters in init().
 */
public abstract class TransportDevice implements ConfigurationInterface {
    protected Context context;
    /**
     * Later values replace earlier ones for the same key; addParameters ignores a null map.
     */
    protected Map<String, Object> parameters = new HashMap<>();

    public TransportDevice(Context context) {
        this.context = context;
    }

    @Override
    public void addParameters(Map<String, Object> param) {
        if (param != null) {
            parameters.putAll(param);
        }
    }

    @Override
    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    @Override
    public void removeParameter(String key) {
        parameters.remove(key);
    }

    @Override
    public void clearParameters() {
        parameters.clear();
    }

    /**
     * USBTransportDevice returns 1 for valid settings and 0 otherwise, and IDCardReader.open
     * treats 0 as invalid parameters.
     */
    public abstract int init();

    public abstract void open(Object param) throws BiometricTransportException;

    public abstract void open(int index) throws BiometricTransportException;

    public abstract void control(int index, byte[] buffer, int size, int timeout) throws BiometricTransportException;

    /**
     * Returns the number of bytes read; USBTransportDevice returns 0 when the timeout passes with
     * nothing read.
     */
    public abstract int read(int index, byte[] buffer, int size, int timeout) throws BiometricTransportException;

    public abstract void write(int index, byte[] buffer, int size, int timeout) throws BiometricTransportException;

    public abstract void close(int index) throws BiometricTransportException;

    public abstract void free(int index) throws BiometricTransportException;

    public abstract void reset2(int index) throws BiometricTransportException;

    public abstract void destroy();

    public abstract TransportType getType();

    public abstract Object getConnectionService();

    public abstract void setCtlRetryFlag(boolean retry);

    public abstract String getSerialNumber(int index);
}
