package com.welbefen.kit.health.utils;

import android.content.Context;

import com.welbefen.kit.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the health pages.
 */
public class DateUtils {

    /**
     * How long ago a time ("yyyy-MM-dd HH:mm:ss") was: "just now" within a minute, minutes within
     * an hour, hours the same day, "yesterday" and the hour the day before, else the day (with the
     * year when it is another year). A time it can't read is given back as it is.
     */
    public static String getCurrentTimeSpace(String time, Context context) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException | RuntimeException e) {
            return time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        long minutes = (now.getTimeInMillis() - then.getTimeInMillis()) / 60000;
        if (minutes < 1) {
            return context.getString(R.string.mx_health_just_now);
        }
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        boolean sameDay = sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        if (minutes < 60) {
            return context.getString(R.string.mx_health_minutes_ago, minutes);
        }
        if (sameDay) {
            return context.getString(R.string.mx_health_hours_ago, minutes / 60);
        }
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return context.getString(R.string.mx_yesterday) + " " + new SimpleDateFormat("HH:mm", Locale.US).format(date);
        }
        return new SimpleDateFormat(sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd", Locale.US).format(date);
    }
}
