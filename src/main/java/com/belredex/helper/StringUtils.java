package com.belredex.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String getNow() {
        return getNow(System.currentTimeMillis());
    }

    /** A millisecond time as "yyyy-MM-dd HH:mm:ss". */
    public static String getNow(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
