/*
 * Static helpers that turn Date objects and millisecond timestamps into text under a caller-given
 * pattern, and parse text back into a Date. They also strip a string down to its digits as an int
 * and group a number by thousands. Each call builds its own formatter, so no formatter state is
 * shared between calls.
 */
package com.belnofen.core.util;

import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtils {
    public static String dateToString(Date date, String formatString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static Date stringToDate(String dateString, String formatString) {
        // This new Date() is the fallback: if parsing fails, the exception is printed and the
        // current time is returned instead.
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
        try {
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static int getInt(String item) {
        // Every non-digit is removed before parsing, so "Track 12 of 3" gives 123. A string with
        // no digits leaves "", and parseInt then throws NumberFormatException.
        String number = item.replaceAll("[\\D]", "");
        return Integer.parseInt(number);
    }

    public static String getDecimalFormat(double value) {
        // "#,###" groups by thousands and shows no fraction digits, so 1234567.8 becomes
        // "1,234,568" when the default locale's grouping sign is a comma.
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        return decimalFormat.format(value);
    }

    public static String longToString(long time, String format) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The timestamp is rendered in the fixed GMT+8 zone, whatever zone the device uses.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(time);
        return DateFormat.format(format, calendar).toString();
    }

    public static String getMilliSecondsToDate(long milliSeconds, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // As in longToString, the formatter itself is pinned to GMT+8; that zone, not the
        // calendar's, decides the printed fields.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(milliSeconds);
        return simpleDateFormat.format(calendar.getTime());
    }
}
