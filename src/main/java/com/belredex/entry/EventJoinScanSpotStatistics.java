/*
 * Serializable sign-in counters for one spot, alongside event-wide join and sign-in totals and a
 * scan log count.
 */
package com.belredex.entry;

import java.io.Serializable;

public class EventJoinScanSpotStatistics implements Serializable
{
    public long SpotId;
    public String SpotName;
    public long ShouldSignInUserCount;
    public long SignInUserCount;
    public long EventJoinUserCount;
    public long EventSignInUserCount;
    public long ScanLogCount;
}
