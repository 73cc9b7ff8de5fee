/*
 * Serializable event contact: identity, login and contact details, a per-contact join limit, a
 * free-form ExtraInfo map, a category and a ticket-fetch flag held as an int.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.Map;

public class HYJoinContact implements Serializable {
    public long Id;
    public long JoinContactId;
    public String RealName;
    public String MobilePhone;
    public String Password;
    public long EventId;
    public boolean Enabled;
    public String Email;
    public String WeiXinOpenId;
    public String Remarks;
    public String WeiXinAppId;
    public int MaxJoinCount;
    public String Company;
    public Map<String, String> ExtraInfo;
    public String Category;
    public int IsForbbitFetchTickets;
}
