package com.belredex.qiandao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Parses a "yyyy-MM-dd" date.
     */
    public static Date toDate(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
    }

    /**
     * Number of days from start to end, counting both ends ("2020-01-01" to "2020-01-03" gives 3),
     * so callers can loop over each day.
     */
    public static int daysBetween(String start, String end) throws ParseException {
        long diff = toDate(end).getTime() - toDate(start).getTime();
        return (int) Math.round(diff / 86400000d) + 1;
    }
}
