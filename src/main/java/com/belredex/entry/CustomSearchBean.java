package com.belredex.entry;

import java.io.Serializable;
import java.util.List;

/** Custom attendee-search configuration: the columns to show and search. */
public class CustomSearchBean implements Serializable {
    public List<JoinField> TableFields;
}
