/*
 * Hands out one shared HH:mm:ss formatter set to the Turkey time zone; being a SimpleDateFormat,
 * it must not be used by two threads at once.
 */
package com.garletor.radyo7.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    private static SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private static TimeZone timeZone = TimeZone.getTimeZone("Turkey");

    public static SimpleDateFormat date() {
        format.setTimeZone(timeZone);
        return format;
    }
}
