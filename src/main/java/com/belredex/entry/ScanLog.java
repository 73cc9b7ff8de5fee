/*
 * One sign-in scan record: the device, spot, event and participant involved, repeat and deletion
 * flags, sync count, scan counters and several time fields.
 */
package com.belredex.entry;

public class ScanLog {
    public int Id;
    public String DeviceCode;
    public String EventDeviceName;
    public int DeviceType;
    public String LogGUID;
    public String SignInCode;
    public boolean IsRepeat;
    public String AddTime;
    public String AddTimeMillisecond;
    public boolean IsDeleted;
    public long EventId;
    public long SpotId;
    public int SynCount;
    public String SpotName;
    public String SpotTitle;
    public String RealName;
    public String GroupDate;
    public long JoinId;
    public boolean ShouldScan;
    public int SignFromType;
    public long LogId;
    public int ScanCounting;//扫码次数
    public int CLJoinId;
    public boolean SendFiles;//是否发邮件
    public String UUId;

    public int total_cc;
    public int cc;
    /**
     * 更新时间，跟根据esg_id查询时有关
     */
    public long updatetime;
}
