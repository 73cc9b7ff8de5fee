package com.belredex.entry;

import java.io.Serializable;

/**
 * One order's id, time, ticket count, amount and contact details.
 */
public class Order implements Serializable
{
    public long OrderId;
    public String OrderTimeStr;
    // 数量
    public int Num;
    // 金额
    public double Money;
    public String ContactName;
    public String ContactMobilePhone;
}
