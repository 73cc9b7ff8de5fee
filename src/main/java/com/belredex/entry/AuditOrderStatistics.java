/*
 * Holds two integer counts; both default to 0 until set.
 */
package com.belredex.entry;

/** Counts of EventV6/Order/GetAuditOrderStatistics.ashx. */
public class AuditOrderStatistics {
    public int AuditJoinCount;
    public int OrderCount;
}
