package com.belredex.entry;

/** Success flag and message of the LAN face-service answers. */
public class ActionResult {
    private boolean IsSuccessed;

    public boolean getIsSuccessed() {
        return IsSuccessed;
    }
}
