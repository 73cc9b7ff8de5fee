/*
 * Plain mutable bean for one device-group row, holding a title, an integer device type and a login
 * name, each exposed through a matching getter and setter pair.
 */
package com.belredex.entry;

/** Device group row of the console detail list; deviceType 1 = PC. */
public class Group {
    private String title;
    private int deviceType;
    private String loginName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
