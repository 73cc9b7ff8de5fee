/*
 * Response wrapper holding a success flag and a string payload.
 */
package com.belredex.entry;

import java.io.Serializable;

public class WxSignSaveBean implements Serializable {
    public boolean success;
    public  String data;
}
