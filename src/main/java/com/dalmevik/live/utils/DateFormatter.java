/*
 * Reformats an ISO-like local timestamp into a display string with month abbreviation, day, year
 * and 12-hour time with marker.
 */
package com.dalmevik.live.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String formatDate(String date) {
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date parsedDate = null;
        try {
            // Text from the first '+' onward is cut, so any offset suffix is ignored.
            parsedDate = inFormat.parse(date.split("\\+")[0]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outFormat = new SimpleDateFormat("MMM dd, yyyy hh:mmaaa", Locale.getDefault());
        return outFormat.format(parsedDate);
    }
}
