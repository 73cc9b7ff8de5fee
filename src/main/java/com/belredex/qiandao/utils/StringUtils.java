/*
 * String helpers for blank checks, null-safe equality and joining.
 */
package com.belredex.qiandao.utils;

import java.util.List;

public class StringUtils {

    public static boolean isBlank(String str) {
        // Whitespace-only text counts as blank, e.g. "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEquals(String actual, String expected) {
        // Delegates to ObjectUtils, so two nulls are equal.
        return ObjectUtils.isEquals(actual, expected);
    }

    /**
     * Joins the items with the separator; null or empty list gives "".
     */
    public static String listToString(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                // Null items are appended as "null"; e.g. ["a", "b"] with "," gives "a,b".
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }
}
