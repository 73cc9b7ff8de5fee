package com.belredex.qiandao.utils;

import com.belredex.entry.EventUser;
import com.belredex.entry.FieldModifyDetail;
import com.belredex.entry.JoinModifyLogs;

import java.util.List;
import java.util.UUID;

public class ModifyLogsUtils {

    /**
     * Records one field change of the attendee in the modification log. A field already in the
     * list keeps its first old value and takes the new value; the log gets the attendee's keys.
     */
    public static void buildNewLogs(JoinModifyLogs logs, List<FieldModifyDetail> details, EventUser user,
                                    String fieldName, String oldValue, String newValue) {
        if (logs == null || details == null || user == null) {
            return;
        }
        logs.EventId = user.EventId;
        logs.JoinId = user.JoinId;
        logs.JoinUuid = user.uuid;
        logs.JoinCateId = user.JoinCateId;
        logs.JoinCateName = user.JoinCateName;
        logs.TicketId = user.TicketId;
        logs.Status = JoinModifyLogs.UploadStatus.WaitUpload;
        if (logs.LogGuid == null) {
            logs.LogGuid = UUID.randomUUID().toString();
        }
        FieldModifyDetail detail = null;
        for (FieldModifyDetail d : details) {
            if (fieldName != null && fieldName.equals(d.Key)) {
                detail = d;
                break;
            }
        }
        if (detail == null) {
            detail = new FieldModifyDetail();
            detail.Key = fieldName;
            detail.OldValue = oldValue;
            details.add(detail);
        }
        detail.Value = newValue;
        logs.FieldList = details;
    }
}
