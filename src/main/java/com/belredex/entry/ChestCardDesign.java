package com.belredex.entry;

import java.io.Serializable;

/** A badge print design; ApplyJoinCondition picks the attendees it fits, the highest ApplyJoinPriority wins. */
public class ChestCardDesign implements Serializable {
    public long DesignId;
    public String Title;
    public String CoverPath;
    public FilterCondition ApplyJoinCondition;
    public Integer ApplyJoinPriority;
}
