/*
 * Serializable sign-in device linked to an event: ids, login name, device code and name, admin
 * flag, four int type or status codes, last spot and operation time.
 */
package com.belredex.entry;

import java.io.Serializable;

public class HYSignInEventDevice implements Serializable {
    public long EventDeviceId;
    public long EventId;
    public int DeviceType;
    public String LoginName;
    public String EventDeviceCode;
    public String EventDeviceName;
    public boolean IsAdmin;
    public int DeviceStatus;
    public int EventDeviceType;
    public long LastSpotId;
    public String SpotName;
    public int EventDeviceStatus;
    public String LastOperationTime;
}
