/*
 * Base biometric device that holds an Android context, a transport type and the transport device
 * that TransportManager builds for that type. All four parameter methods (add a map, add one,
 * remove one, clear) pass straight through to that transport device. Either the three-argument
 * constructor or initBiometricDevice must run before any parameter call, because the no-argument
 * constructor leaves the transport device null. open, close and destroy have empty bodies here.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;
import android.util.Log;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;

import java.util.Map;
import java.util.Random;

public class BiometricDevice implements ConfigurationInterface, BiometricInterface {

    private static final String SDKVersion = "2.0.34\t20200903";
    protected Context context = null;
    protected TransportType transportType = null;
    protected TransportDevice transportDevice = null;
    /**
     * Tag for this instance is the decimal text of one random int, so it can be negative and two
     * instances can end up with the same value.
     */
    protected String deviceTag = String.valueOf(new Random().nextInt());
    protected Object deviceLock = new Object();

    public BiometricDevice() {
        this.context = null;
        this.transportType =  null;
        this.transportDevice =  null;
    }

    public BiometricDevice(Context context, TransportType transportType, Map<String, Object> param) {
        this.context = context;
        this.transportType = transportType;
        transportDevice = TransportManager.createTransportDevice(this.context, this.transportType);
        addParameters(param);
        Log.v("BiometricSDKLogger", "zkandroidcore version:" + SDKVersion);
    }

    /**
     * Runs the same steps as the three-argument constructor, for an object made with the
     * no-argument one. Calling it again replaces the transport device with a fresh one before the
     * parameters are added to it.
     */
    public void initBiometricDevice(Context context, TransportType transportType, Map<String, Object> param){
        this.context = context;
        this.transportType = transportType;
        transportDevice = TransportManager.createTransportDevice(this.context, this.transportType);
        addParameters(param);
        Log.v("BiometricSDKLogger", "zkandroidcore version:" + SDKVersion);
    }

    public TransportType getTransportType() {
        return transportType;
    }

    public String getDeviceTag() {return deviceTag;}

    @Override
    public void addParameters(Map<String, Object> param) {
        transportDevice.addParameters(param);
    }

    @Override
    public void addParameter(String key, Object value) {
        transportDevice.addParameter(key, value);
    }

    @Override
    public void removeParameter(String key) {
        transportDevice.removeParameter(key);
    }

    @Override
    public void clearParameters() {
        transportDevice.clearParameters();
    }

    @Override
    public void open(Object param) throws BiometricHandleException {
    }

    @Override
    public void open(int flags) throws BiometricHandleException {

    }

    @Override
    public void close(int flags) throws BiometricHandleException {
    }

    @Override
    public void destroy() {
    }
}
