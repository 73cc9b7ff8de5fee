package com.belredex.entry;

/**
 * Holds a single message string.
 */
public class SyncEvent {

    public String msg;
}
