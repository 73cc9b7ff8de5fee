package com.belredex.entry;

/** Sign-in console summary: title, attendees, signed in. */
public class ConsoleBean {
    public String title;
    public int total;
    public int signInCount;
}
