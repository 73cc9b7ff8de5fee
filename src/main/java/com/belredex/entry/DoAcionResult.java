/*
 * Carries a single public success flag, which defaults to false.
 */
package com.belredex.entry;

public class DoAcionResult {
    public boolean success;
}
