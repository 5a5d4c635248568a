/*
 * Formats a millisecond time as an eight-digit day key in the device's default time zone, building
 * a new formatter each call.
 */
package com.game.idiomhero.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /** "yyyyMMdd" in the default time zone. */
    public static String formatDay(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
    }
}
