/*
 * Log entry of a device being taken or returned for an event, with sign-in counts and sync time.
 */
package com.belredex.entry;

public class SignInDeviceSyncLog {

    public int LogId;
    public  String DeviceCode; //长码
    public int DeviceId;
    public  int Operation; // 获取还是归还 -1 归还 0 获取 ,1 不管
    public  long EventId;
    public int SignInUserNum;
    public int SignInNum;
    public String SyncDateTime;
    public String LogGuid;
    public int SpotId;


}
