package com.lanmerio.tradeagent.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the filters. Dates are kept as "yyyy-MM-dd" text.
 */
public class CalendarUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * The date's milliseconds, or 0 when the text is not a date.
     */
    public static long getMilliseconds(String date) {
        Date parsed = convertStringToDate(date);
        return parsed == null ? 0 : parsed.getTime();
    }

    /**
     * The date at the start of its day, or null when the text is not a date.
     */
    public static Date convertStringToDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Month is zero-based, as DatePicker gives it.
     */
    public static long getStartOfDayMs(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    public static long getEndOfDayMs(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }
}
