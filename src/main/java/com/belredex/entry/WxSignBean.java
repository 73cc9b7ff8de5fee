/*
 * Response wrapper with a success flag, a message and a WxSign payload.
 */
package com.belredex.entry;

import java.io.Serializable;

public class WxSignBean implements Serializable {
    public boolean success;
    public String message;
    public WxSign data;
}
