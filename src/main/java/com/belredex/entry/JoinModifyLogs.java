/*
 * Records one batch of field edits to a participant's registration, with its upload state, failure
 * text and changed fields, so the edits can be queued and sent later.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JoinModifyLogs implements Serializable
{
    public long Id;
    public long EventId;
    //参会Id
    public long JoinId;
    //分类Id
    public long JoinCateId;
    //参会码
    public String JoinUuid;
    //日志Id
    public long LogId;
    //票Id
    public long TicketId;
    //分类名称
    public String JoinCateName;
    //最后一次修改日志ID
    public String LogGuid;
    //提交时间
    public String UploadTime;
    //提交批号
    public String UploadBatchNo;
    //上传状态 3失败 2成功  1排队准备  4放弃重传
    public int Status;
    //错误信息
    public String FailedMessage;
    public String FromStackTrace;
    /**
     * Starts as an empty list, so code that adds details need not create it first.
     */
    public List<FieldModifyDetail> FieldList=new ArrayList<>();


    /**
     * Constants for Status; 0, the value an unset int field holds, is the initial state.
     */
    public static class UploadStatus{
        //初始状态
        public static final int WaitUpload=0;
        //正在传输
        public static final int Uploading=1;
        //传输成功
        public static final int UploadSuccessed=2;
        //传输失败
        public static final int UploadFailed=3;
        //不想上传了
        public static final int Unwanted=4;
    }

    @Override
    public String toString() {
        // Concatenating with an empty string turns a null JoinUuid into the text "null" instead of
        // throwing.
        return ""+JoinUuid;
    }
}
