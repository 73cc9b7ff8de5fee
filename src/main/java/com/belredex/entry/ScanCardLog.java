package com.belredex.entry;

/**
 * Card check record: track code, check time, hit flag and result.
 */
public class ScanCardLog {

    public String TrackCode;
    public long CheckDateTime;
    public int Hit; //0未命中，1命中
    public String CheckResult;
}
