/*
 * Holds three lists of EventUser: unsigned, signed, and a third named list. The getters and
 * setters pass the list references straight through without copying, so callers share the stored
 * lists and any change made through one reference shows in the other.
 */
package com.belredex.entry;

import java.util.ArrayList;

public class EventUsersBean {
    public ArrayList<EventUser> unsignList;
    public ArrayList<EventUser> signList;
    public ArrayList<EventUser> list;

    public ArrayList<EventUser> getUnsignList() {
        return unsignList;
    }

    public void setUnsignList(ArrayList<EventUser> unsignList) {
        this.unsignList = unsignList;
    }

    public ArrayList<EventUser> getSignList() {
        return signList;
    }

    public void setSignList(ArrayList<EventUser> signList) {
        this.signList = signList;
    }

    public ArrayList<EventUser> getList() {
        return list;
    }

    public void setList(ArrayList<EventUser> list) {
        this.list = list;
    }
}
