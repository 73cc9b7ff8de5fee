package com.belredex.entry;

import java.io.Serializable;
import java.util.List;

/**
 * Order and ticket totals for an event, with per-order and per-category lists, or an error
 * message.
 */
public class OrderAndTicketBean implements Serializable
{
    public String error;
    public long TotalOrder;
    public double TotalMoney;
    public long TotalTicket;
    public List<Order> OrderList;
    public List<TicketAndCate> TicketAndCateList;
}
