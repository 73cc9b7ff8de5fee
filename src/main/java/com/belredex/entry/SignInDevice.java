/*
 * Sign-in device record with its last event and spot, code, name, type and status.
 */
package com.belredex.entry;

public class SignInDevice { //签到机表

    public int DeviceId;
    public  int LastOwnerEventId;
    public  int LastOwnerSpotId;
    public String DeviceCode;
    public  String DeviceName;
    public int LastUpdate;
    public  int Type; // 签到机类型
    public int Status;



}
