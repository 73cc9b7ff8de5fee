/*
 * Holds a mutable list of ScanLog records alongside an integer logCount.
 */
package com.belredex.api;

import com.belredex.entry.ScanLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传签到数据结果
 */
public class ScanLogResult {
    public List<ScanLog> changeScanLogs = new ArrayList<ScanLog>();
    public int logCount;

}
