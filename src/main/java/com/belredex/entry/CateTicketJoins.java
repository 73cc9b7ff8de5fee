package com.belredex.entry;

import java.util.List;

/** One ticket category of an order with the attendees bought with it. */
public class CateTicketJoins {
    public String CateName;
    public String TicketName;
    public int TicketNum;
    public List<EventUser> EventJoinList;
}
