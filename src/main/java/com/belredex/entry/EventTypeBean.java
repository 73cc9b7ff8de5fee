/*
 * Two string lists of event types: a hot group and an other group.
 */
package com.belredex.entry;

import java.util.ArrayList;

public class EventTypeBean {

    public ArrayList<String> hot;
    public ArrayList<String> other;

}
