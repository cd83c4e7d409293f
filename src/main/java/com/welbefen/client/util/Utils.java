package com.welbefen.client.util;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Small helpers of the app shell.
 */
public class Utils {

    /** Shows text as a toast for duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void toast(Context context, String text, int duration) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        Toast.makeText(context, text, duration).show();
    }

    /** Shows a string resource as a toast for duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void toast(Context context, int textRes, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, textRes, duration).show();
    }

    /** Whether text is a mainland mobile number: 11 digits starting with 1. */
    public static boolean checkMobileNumber(String text) {
        return text != null && Pattern.matches("1\\d{10}", text);
    }

    /** Whether text looks like an e-mail address (name@domain.tld). */
    public static boolean checkEmail(String text) {
        return text != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", text);
    }

    /** Whether value lies from min to max, both included. */
    public static boolean isRangeInSpecified(int value, int min, int max) {
        return value >= min && value <= max;
    }
}
