/*
 * Formats second counts as minute-second text and millisecond times as ISO-style calendar dates.
 */
package com.daltedex.smartdialer.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateAndTimeUtil {

    /** 125 -> "02:05". */
    public static String secondToTimeNoHour(int seconds) {
        // Minutes are not capped at 59: 3725 seconds gives 62 and 5, so "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "yyyy-MM-dd" in the default time zone. */
    public static String getDate(long millis) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
