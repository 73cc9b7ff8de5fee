/*
 * Returns a new random UUID in its 36-character hyphenated text form.
 */
package com.belredex.utils;

import java.util.UUID;

public class UuidUtils {

    public static String getUuid() {
        return UUID.randomUUID().toString();
    }
}
