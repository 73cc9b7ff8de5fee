/*
 * Encodes a string's UTF-8 bytes as Base64 on one line, with NO_WRAP leaving out line breaks.
 */
package com.belredex.utils;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String encodeString(String s) {
        return android.util.Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }
}
