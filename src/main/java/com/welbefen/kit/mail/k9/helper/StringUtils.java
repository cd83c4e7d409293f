package com.welbefen.kit.mail.k9.helper;

/**
 * Text helpers of the mail.
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
