/*
 * Response wrapper with a success flag, a message and a WxSignURL payload.
 */
package com.belredex.entry;

import java.io.Serializable;

public class WxSignURLBean implements Serializable {
    public boolean success;
    public String message;
    public  WxSignURL data;
}
