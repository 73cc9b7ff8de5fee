/*
 * Percent-encodes text for OAuth signing and for building queries.
 */
package com.belredex.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HyStr {
    /** OAuth (RFC 3986) percent-encoding in UTF-8; null encodes as "". */
    public static String encode(String s) {
        if (s == null) return "";
        try {
            // URLEncoder writes a space as '+', leaves '*' bare and escapes '~'; the three
            // replaces correct each case, so 'a b*~' becomes 'a%20b%2A~'.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
