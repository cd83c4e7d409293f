package com.welbefen.kit.internal.common.util;

import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Common helpers of the kit.
 */
public class CommonUtils {

    /** The first web address in the text, or "" when it has none. */
    public static String getFirstURLFromTextContent(String content) {
        if (content == null) {
            return "";
        }
        Matcher matcher = Patterns.WEB_URL.matcher(content);
        return matcher.find() ? matcher.group() : "";
    }
}
