package com.belredex.entry;

import java.util.List;

/**
 * Result of a live-stream list request: an error message and the items.
 */
public class LiveBaoFengResultInfo {

    public String error;

    public List<LiveBaofengInfo> list;
}
