/*
 * Named group of spots in an event; two groups are equal when EventId, GroupId, SpotType and Name
 * match, and Id, the spot lists and CreateTime are ignored.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.List;

public class SpotGroup implements Serializable
{
    public int Id;
    public long EventId;
    public long GroupId;
    public String Name;
    //签到点集合(存储结构：每个点用逗号分开)
    public String SpotIdList2;
    public List<Long> SpotIdList;
    public int SpotType;//签到组类型：1入场  2扫码3个别信息
    public String CreateTime;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a plain SpotGroup.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        SpotGroup spotGroup = (SpotGroup) o;

        if (EventId != spotGroup.EventId)
        {
            return false;
        }
        if (GroupId != spotGroup.GroupId)
        {
            return false;
        }
        if (SpotType != spotGroup.SpotType)
        {
            return false;
        }
        // Null-safe: two null Names count as equal.
        return Name != null ? Name.equals(spotGroup.Name) : spotGroup.Name == null;

    }

    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals, so equal groups hash alike; each long is folded
        // into an int by XOR of its high and low halves.
        int result = (int) (EventId ^ (EventId >>> 32));
        result = 31 * result + (int) (GroupId ^ (GroupId >>> 32));
        result = 31 * result + (Name != null ? Name.hashCode() : 0);
        result = 31 * result + SpotType;
        return result;
    }

    @Override
    public String toString()
    {
        return Name;
    }
}
