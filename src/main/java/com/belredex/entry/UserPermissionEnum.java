/*
 * Fixed set of nine permissions, each tying an integer code to a Chinese description, with value()
 * returning the code.
 */
package com.belredex.entry;

public enum UserPermissionEnum {
    /**
     * Codes run 0 to 8 in declaration order, so each code equals the constant's ordinal.
     */
    SignInlog(0, "签到记录"),
    SignInLogList(1, "查看签到记录列表"),
    SignInLogExport(2, "导出签到记录"),
    SetSignInPoint(3, "设置签到点"),
    SetChestCardStyle(4, "设置胸牌样式"),
    SetExtendTheScreen(5, "设置扩展屏"),
    SignInControl(6, "查看签到控制台"),
    IsSignIn(7, "允许执行签到"),
    RoomAssignments(8, "分配房间");


    private  int PermissionValue;
    private  String PermissionDescription;

    /**
     * Enum constants are shared single instances, so a change here is seen everywhere.
     */
    public void setPermissionDescription(String permissionDescription) {
        PermissionDescription = permissionDescription;
    }

    public int value() {
        return this.PermissionValue;
    }

    private UserPermissionEnum(int permissionValue, String permissionDescription) {
        this.PermissionValue = permissionValue;
        PermissionDescription = permissionDescription;
    }
}
