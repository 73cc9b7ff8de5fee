/*
 * Scanned QR code with its sign-in place, time and gate.
 */
package com.belredex.entry;

import com.google.gson.annotations.Expose;

public class QrCode {

    @Expose(deserialize = false, serialize = false)
    public int Id;//主键ID

    @Expose
    public String qrcodeStr;//二维码

    @Expose
    public String signInLoc;//扫描同步日志数据签到地点

    @Expose
    public String signInTime;//扫描同步日志数据签到时间

    @Expose
    public String gateLoc;//签到地点

    @Expose
    public String gateNo;//签到序列号

    public int SynCount;//同步次数
}
