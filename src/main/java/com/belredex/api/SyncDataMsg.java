/*
 * Pairs a ScanLogResult with an EventJoinResult in one message object.
 */
package com.belredex.api;

public class SyncDataMsg {
    public ScanLogResult scanLogResult; // 数据上传结果
    public EventJoinResult eventJoinResult; // 获取参会人员名单结果
}
