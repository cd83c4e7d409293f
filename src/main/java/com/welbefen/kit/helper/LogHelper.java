/*
 * Writes debug lines to the Android log; String.valueOf passes a null message on as the text
 * "null".
 */
package com.welbefen.kit.helper;

import android.util.Log;

/**
 * Debug logging of the kit's screens.
 */
public class LogHelper {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }
}
