package com.belredex.entry;

/**
 * Generic outcome: a success flag and an error message.
 */
public class ResultBean {
    public String error;
    public boolean success;

}
