/*
 * A shuttle line: BusExBase plus event id, stop list and bus status.
 */
package com.belredex.entry;

import java.util.List;

/**
 * 班车线路
 */
public class ExPickUpLine extends BusExBase {

    public long EventId;
    public String LinePlaceId;
    public List<ExPickUpPlace> PickUpPlace;
    public int BusStatus;
}
