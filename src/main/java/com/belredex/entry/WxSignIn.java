/*
 * Serializable entry with a title, a chosen flag and a numeric ID.
 */
package com.belredex.entry;

import java.io.Serializable;

public class WxSignIn implements Serializable {
    public String Title;
    public boolean IsChose;

    public long WXSignId;
}
