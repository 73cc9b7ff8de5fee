package com.belredex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class JudgeDate {

    /**
     * True when the whole text is a valid date in the given pattern (strict, e.g. no 2016-02-30).
     */
    public static boolean isDate(String text, String pattern) {
        if (text == null || text.length() == 0) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.format(format.parse(text)).equals(text);
        } catch (ParseException e) {
            return false;
        }
    }
}
