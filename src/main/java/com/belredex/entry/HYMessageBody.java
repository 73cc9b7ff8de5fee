/*
 * A message tied to an event device: device ids and names, mobile, content, status and read flag,
 * plus related device operation logs in RelationList.
 */
package com.belredex.entry;

import java.util.List;

public class HYMessageBody {
    public long MessageBodyId;
    public long EventId;
    public String SendTime;
    public String EventDeviceCode;
    public long EventDeviceId;
    public String EventDeviceName;
    public String Mobile;
    public String MessageContent;
    public int MessageStatus;
    public String AccountName;
    public int DeviceType;
    public boolean IsRead;
    public String ReceiveEventDeviceName;
    public long UserId;
    public String Name;
    public List<HYSignInDeviceOperationLog> RelationList;
}
