/*
 * Serializable log of one session on a sign-in device: the device, its operator, the spot, start
 * and end times as strings, status codes, a read flag, and join and sign-in counts.
 */
package com.belredex.entry;

import java.io.Serializable;

public class HYSignInDeviceOperationLog implements Serializable {

    public long LogId;
    public long EventId;
    public long EventDeviceId;
    public String EventDeviceCode;
    public int DeviceType;
    public String EventDeviceName;
    public String LoginName;
    public String Name;
    public String Mobile;
    public boolean IsAdmin;
    public long SpotId;
    public String SpotName;
    public String OperationStartTime;
    public String OperationEndTime;
    public int OperationStatus;
    public boolean IsRead;
    public int Status;
    public long JoinCount;
    public long SignInCount;
}
