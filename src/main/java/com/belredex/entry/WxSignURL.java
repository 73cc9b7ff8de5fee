/*
 * Serializable holder for a single URL string.
 */
package com.belredex.entry;

import java.io.Serializable;

public class WxSignURL implements Serializable {
    public String url;
}
