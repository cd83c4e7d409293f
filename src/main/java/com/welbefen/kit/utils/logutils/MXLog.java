/*
 * Thin wrappers over android.util.Log. Only log() goes through the placeholder formatter; the
 * level methods pass their message through String.valueOf, so null prints as "null".
 */
package com.welbefen.kit.utils.logutils;

import android.util.Log;

/**
 * The kit's log: log() fills each "{}" of the format with the next argument.
 */
public class MXLog {

    public static void log(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    static String format(String format, Object... args) {
        // A null format yields "null"; with no arguments the format comes back with its braces
        // still in it.
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        // Stops at whichever runs out first, so placeholders past the last argument stay literal
        // and extra arguments are dropped: format("a{}b{}c", 1) gives "a1b{}c".
        while (argIndex < args.length && (at = format.indexOf("{}", from)) != -1) {
            sb.append(format, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }

    public static void e(String tag, Object msg) {
        // A Throwable is logged with its stack trace, and its message becomes the text.
        if (msg instanceof Throwable) {
            Log.e(tag, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
