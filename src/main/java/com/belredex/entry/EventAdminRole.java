/*
 * Enumerates twelve event-admin permissions, each with a numeric code from 9 to 20 and a Chinese
 * label; value() exposes the code.
 */
package com.belredex.entry;

/** Per-event admin permissions; values follow UserPermissionEnum's 0..8. */
public enum EventAdminRole {
    EventList(9, "查看会议列表"),
    EventAdd(10, "创建会议"),
    EventEdit(11, "编辑会议"),
    EventDelete(12, "删除会议"),
    JoinCanList(13, "查看参会人列表"),
    JoinAdd(14, "添加参会人"),
    JoinEdit(15, "编辑参会人"),
    JoinDelete(16, "删除参会人"),
    JoinSetPay(17, "设置缴费"),
    JoinSetSign(18, "设置签到"),
    Print(19, "打印胸卡"),
    SendMsg(20, "发送消息");

    /**
     * The code is read by value(); the description is stored, but no method returns it.
     */
    private int PermissionValue;
    private String PermissionDescription;

    public int value() {
        return this.PermissionValue;
    }

    private EventAdminRole(int permissionValue, String permissionDescription) {
        this.PermissionValue = permissionValue;
        PermissionDescription = permissionDescription;
    }
}
