/*
 * Id and name pair for a search console entry.
 */
package com.belredex.entry;

public class SearchConsoleBean {
    public String Id;
    public String Name;
}
