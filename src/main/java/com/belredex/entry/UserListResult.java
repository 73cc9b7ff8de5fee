/*
 * Serializable result of a user-list request, with a success flag and message, several EventUser
 * lists, and sign-in counters and IDs. All of these are public so they can be filled field by
 * field.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserListResult implements Serializable {
    public boolean CanScan;
    public boolean ShouldScan;
    public boolean success;
    public int total;
    public String message;
    /**
     * Only data starts as an empty list; list, unsignList and signList stay null until assigned,
     * so readers must check them.
     */
    public List<EventUser> data = new ArrayList<>();
    public List<EventUser> list;
    public List<EventUser> unsignList;
    public List<EventUser> signList;
    /**
     * 操作签到记录id
     */
    public long logId;

    public List<EventUser> getUnsignList() {
        return unsignList;
    }

    /**
     * The setters accept only ArrayList, while the getters return List.
     */
    public void setUnsignList(ArrayList<EventUser> unsignList) {
        this.unsignList = unsignList;
    }

    public List<EventUser> getSignList() {
        return signList;
    }

    public void setSignList(ArrayList<EventUser> signList) {
        this.signList = signList;
    }

    public List<EventUser> getList() {
        return list;
    }

    public void setList(ArrayList<EventUser> list) {
        this.list = list;
    }

    public int MessageCode;
    public long SpotId;
    public long EventId;
    public long updatetime;
    public String code;
    public int SynTime;
    public boolean IsRepeat;
    public String SpotTitle;
}
