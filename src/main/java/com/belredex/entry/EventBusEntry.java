package com.belredex.entry;

/** EventBus message: a type code with a text or a count. */
public class EventBusEntry {
    public int type;
    public String mStr;
    public int count;

    public EventBusEntry(int type) {
        this.type = type;
    }

    public EventBusEntry(int type, String mStr) {
        this.type = type;
        this.mStr = mStr;
    }

    public EventBusEntry(int type, int count) {
        this.type = type;
        this.count = count;
    }
}
