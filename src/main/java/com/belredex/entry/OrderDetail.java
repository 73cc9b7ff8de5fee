package com.belredex.entry;

import java.util.List;

/**
 * Details of one order: id, readable status strings, contact data and its tickets grouped by
 * category, or an error.
 */
public class OrderDetail
{
    public String error;
    public List<CateTicketJoins> CateTicketJoinsList;

    public long OrderId;
    public String OrderTimeStr;
    public String OrderTypeStr;
    public String AuditStatusStr;
    public String ContactName;
    public String PayTypeStr;
    public String Email;
    public String ContactMobilePhone;
}
