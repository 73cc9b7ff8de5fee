/*
 * Holds the logged-in account's identity, permissions, session timeout and charge details. Most
 * fields are private and read through getters. error and code also have setters, so a caller can
 * mark the session as refused after it is loaded.
 */
package com.belredex.entry;

import java.util.List;

/**
 * The logged-in account (user/RefreshUserInfoHandler.ashx data). A non-empty error (with code)
 * means the session is refused.
 */
public class LoginUser {
    private long userid;
    private String realname;
    private String LimitSeeFullMobile;
    private List<UserPermission> UserPermissions;
    private double UserTimeOut;
    /**
     * CompanyId and CompanyCharge are public fields with no accessors, unlike the rest of the
     * class.
     */
    public long CompanyId;
    public String CompanyCharge;
    private String Charge;
    private String RechargeUrl;
    private String error;
    private String code;

    public long getUserid() {
        return userid;
    }

    public String getRealname() {
        return realname;
    }

    public String getLimitSeeFullMobile() {
        return LimitSeeFullMobile;
    }

    public List<UserPermission> getUserPermissions() {
        return UserPermissions;
    }

    public double getUserTimeOut() {
        return UserTimeOut;
    }

    public String getCharge() {
        return Charge;
    }

    public String getRechargeUrl() {
        return RechargeUrl;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
