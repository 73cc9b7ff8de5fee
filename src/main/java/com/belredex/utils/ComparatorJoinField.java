package com.belredex.utils;

import com.belredex.entry.JoinField;

import java.util.Comparator;

/**
 * Orders join fields by SortId, smallest first.
 */
public class ComparatorJoinField implements Comparator<JoinField> {

    @Override
    public int compare(JoinField a, JoinField b) {
        return Long.compare(a.SortId, b.SortId);
    }
}
