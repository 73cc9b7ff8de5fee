package com.belredex.entry;

import java.io.Serializable;
import java.util.List;

/**
 * Category name, ticket count and its tickets.
 */
public class TicketAndCate implements Serializable
{
    public String CateName;
    public int CateTicketNum;
    public List<Ticket> TicketList;
}
