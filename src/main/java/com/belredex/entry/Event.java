package com.belredex.entry;

import java.io.Serializable;
import java.util.List;

/**
 * An event: server JSON (PascalCase keys) and a row of the local "event" table, whose every column
 * has a field of the same name here. Fields2/JoinCates2 are the JSON text of Fields/JoinCates.
 */
public class Event implements Serializable {
    public long Id;
    public long EventId;
    public long UserId;
    public long ScrmCompanyId;
    public String Title;
    public String Logo;
    public String Address;
    public String Status;
    public String SignInDisplay;
    public long JoinCount;
    public String DateFrom;
    public long DateFromMillisecond;
    public String DateTo;
    public long DateToMillisecond;
    public boolean IsJoinConfirm;
    public boolean IsOpenFaceSign;
    public boolean IsSignCodeEncrypt;
    public boolean EnableAutoPrintMaxPriorityDesign;
    public List<String> EnableModules;
    public List<JoinField> Fields;
    public String Fields2;
    public List<JoinCate> JoinCates;
    public String JoinCates2;
    public List<JoinCate> EventFiledsPermissions;
    public List<UserPermission> UserPermissions;
    public List<FilterCondition> UserEventDataFilters;
    public Integer EventDataPermissionType;
}
