/*
 * Serializable pairing of one Order with its list of EventUser entries.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.List;

public class WaitOrder implements Serializable {
    public Order Order;
    public List<EventUser> Joins;
}
