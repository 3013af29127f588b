package com.torretro.wskcss.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats message times as "yyyy-MM-dd HH:mm:ss"; the chat rows show the part from index 11.
 */
public class DateFormatter {

    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
