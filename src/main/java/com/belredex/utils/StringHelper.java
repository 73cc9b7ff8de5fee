package com.belredex.utils;

public class StringHelper {

    /**
     * Money text without a fraction when the amount is whole: 12.0 gives "12", 12.5 gives "12.5".
     */
    public static String doubleTrans1(double num) {
        if (num % 1.0 == 0) {
            return String.valueOf((long) num);
        }
        return String.valueOf(num);
    }

    /** A stored "null" becomes "". */
    public static String getStr(String s) {
        return s == null || "null".equals(s) ? "" : s;
    }
}
