package com.belredex.entry;

import java.io.Serializable;

/**
 * Serializable compact scan record: spot, device, code, time, repeat flag, direction and sync
 * count.
 */
public class PartScanLog implements Serializable
{
    public long Id;
    public long EventId;
    public long SpotId;
    public String LogGuid;
    public String DeviceCode;
    public String SignInTime;
    public String SignInCode;
    public boolean IsRepeat;
    public int Direction;
    public int SynCount;
}
