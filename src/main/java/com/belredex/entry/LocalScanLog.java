package com.belredex.entry;

import java.io.Serializable;
import java.util.List;

/**
 * Bundles an event's locally stored scan, code, participant and edit logs with the upload date,
 * file path and a success flag.
 */
public class LocalScanLog implements Serializable
{
    public long eventId;
    public String uploaddate;
    public String filePath;
    public List<CodeLog> codelogs;
    public List<ScanLog> logs;
    public boolean success;
    public List<EventUser> joins;
    public List<JoinModifyLogs> joinModifyLogsList;
    // 是包含删除的数据
    public List<Long> ids;
}
