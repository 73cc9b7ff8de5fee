package com.belredex.entry;

import java.util.List;

/**
 * Batch of registration edit logs with the ids of their forms.
 */
public class SyncJoinModifyLogs
{
    public List<JoinModifyLogs> JoinModifyLogsList;
    /**
     * 对应表单Id集合
     */
    public List<Long> ids;
}
