package com.belredex.entry;

import java.io.Serializable;

/** Shuttle bus of a pick-up spot (SpotType 5). */
public class BusInfoBean implements Serializable {
    public String BusName;
    public String BusPhone;
    public long SpotId;
}
