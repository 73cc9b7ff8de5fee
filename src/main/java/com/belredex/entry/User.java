/*
 * Mutable holder for one user's record: display data (header, avatar, nick, unread message count),
 * identity (numeric ID and user name), and API session settings (URL, app ID, token value and its
 * expire time). Most state sits behind plain getters and setters with no validation, while the two
 * HX fields are public and are read and written directly.
 */
package com.belredex.entry;

public class User {

    private String header;
    private int unreadMsgCount;
    /**
     * These two fields have no accessors, so any caller can change them directly without going
     * through a setter.
     */
    public String HXUserId;
    public String HXPassword;
    private String UserName;
    private int Ext;
    private String ApiUrl;
    private String AppId;
    private long ExpireTime;
    private String TokenValue;
    private long userID;
    private String avatar;
    private String nick;


    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public User() {

    }

    /**
     * Sets only the user name; every other field keeps its Java default, such as null for strings
     * and zero for userID and ExpireTime.
     */
    public User(String userName){
        UserName = userName;
    }

    public int getExt() {
        return Ext;
    }

    public void setExt(int ext) {
        Ext = ext;
    }

    public String getApiUrl() {
        return ApiUrl;
    }

    public void setApiUrl(String apiUrl) {
        ApiUrl = apiUrl;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public long getExpireTime() {
        return ExpireTime;
    }

    public void setExpireTime(long expireTime) {
        ExpireTime = expireTime;
    }

    public String getTokenValue() {
        return TokenValue;
    }

    public void setTokenValue(String tokenValue) {
        TokenValue = tokenValue;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }
}
