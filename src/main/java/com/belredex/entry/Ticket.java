package com.belredex.entry;

import java.io.Serializable;

/**
 * Ticket title and count, serializable.
 */
public class Ticket implements Serializable
{
    public int Num;
    public String Title;
}
