/*
 * Event-level status and configuration for a spot: counts of joins, sign-ins and scans, field and
 * category definitions, permissions, share data, money totals and upload progress.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.List;

public class SpotStatus implements Serializable
{
    public int Id;
    public long EventId;
    public long SpotId;
    public String SpotName;
    public String Title;
    public int SpotSigninCount;
    public int SpotScanCount;
    public String Address;
    public String Status;
    /**
     * JoinCates and Fields each have a String twin with the suffix 2, and nothing in this class
     * keeps the twin and the list in step.
     */
    public String JoinCates2;
    public List<JoinCate> JoinCates;
    public List<JoinField> Fields;
    public String Fields2;
    public String SignInDisplay;
    public String ShareImage;
    public String Logo;
    public String ShareEventTime;
    public long JoinCount;
    public long ScanLogCount;
    public long ScrmCompanyId;
    public String ShareUrl;
    public long SignInUserCount;
    public long EventJoinUserCount;
    public long EventSignInUserCount;

    /**
     * Dates come both as text and as a long millisecond field; they are separate fields and are
     * not synchronized here.
     */
    public String DateFrom;
    public long DateFromMillisecond;
    

    public String DateTo;
    public long DateToMillisecond;
    public  List<EventFiledSetting> EventFiledsPermissions;
    /**
     * Boxed Integer, so it is null when unset, unlike the int counters that start at 0.
     */
    public Integer EventDataPermissionType;
    public  List<FilterCondition> UserEventDataFilters;
    public long ShouldSignInUserCount;
    public List<UserPermission> UserPermissions;
    public int TotalJoinCount;
    
    public int UserId;
    public String EventUrl;
    public String EventTitle;


    public boolean IsSignCodeEncrypt;
    public String EventAddress;
    public boolean IsOpenFaceSign;
    public boolean IsJoinConfirm;//确认到场

    public double TotalMoney;
    public double NoPayMoney;
    public boolean IsShowPoster;

    public int uploadCount;//总上传数量
    public int uploadedCount;//已上传数量
    public int signIn;//是否允许签到
    public String UploadEventListUrl;//上传界面Url
    /**
     * May be null as well as empty, so check for null before scanning it.
     */
    public int[] EnableModules;//启用模块列表，0：学员学习，1：体温测量，2：通道扫码签到，3：扫证识别，4：扫码签到
    public boolean EnableAutoPrintMaxPriorityDesign;//是否多区域同时打印，否则单区域打印分数最高的设计

    public int AllUserCount;//总人数
    public int AllSignInCount;//已签到人数

}
