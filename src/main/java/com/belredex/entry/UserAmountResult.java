/*
 * Public-field result holding a data string, a URL and an integer total.
 */
package com.belredex.entry;

public class UserAmountResult {
    public String data;
    public String url;
    public int total;
}
