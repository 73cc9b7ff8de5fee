package com.belredex.entry;

import java.io.Serializable;

/** Base of the shuttle-line entries. */
public class BusExBase implements Serializable {
}
