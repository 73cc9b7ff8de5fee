package com.belredex.entry;

/**
 * Named count with a total, for statistics.
 */
public class StatisticalBean {

    public String statisticalName;
    public int statisticalCount;
    public int statisticalTotalCount;
}
