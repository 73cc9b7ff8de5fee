package com.belredex.entry;

import java.io.Serializable;

/**
 * Serializable record of one live stream: id, title, raw JSON, status and two URLs.
 */
public class LiveBaofengInfo implements Serializable {

    public long LiveId;
    public String Title;
    public String Json;
    public int Status;
    public String ViewUrl;
    public String Rtmpurl;
}
