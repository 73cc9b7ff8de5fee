package com.belredex.entry;

/**
 * Scan outcome with code, spot, participant and error; online starts true.
 */
public class ResultMessage {

    public int Code;
    public String error=null;
    public Spot spot;
    public EventUser eventUser;
    public boolean online=true;
}
