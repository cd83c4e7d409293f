package com.welbefen.client.util;

import android.content.Context;
import android.widget.Toast;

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
}
