package com.welbefen.kit.internal.common.util;

import android.content.Context;

import com.welbefen.kit.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the kit writes and shows them.
 */
public class SystemDateUtils {

    /** Milliseconds as an ISO 8601 time with the local offset, as the kit server writes times. */
    public static String dateLongToiso8601(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date(millis));
    }

    /** A time for a list: its hour today, "yesterday" and the hour, the day this year, else the date. */
    public static String formateTime(Context context, long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Date date = new Date(millis);
        if (sameDay(now, time)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(yesterday, time)) {
            return context.getString(R.string.mx_yesterday) + " "
                    + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
