package com.belredex.entry;

/**
 * Message from a device, tagged with its type, code, name, login and start time.
 */
public class MessageBean {

    public String Name;
    /**
     * 1 签到机 2 采集机 3 电脑 4., 手机
     */
    public int DeviceType;
    public String EventDeviceCode;
    public String EventDeviceName;
    public String LoginName;
    public String OperationStartTime;
    public String message;
}
