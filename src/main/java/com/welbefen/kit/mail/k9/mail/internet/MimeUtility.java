package com.welbefen.kit.mail.k9.mail.internet;

/**
 * Tests of a text's characters.
 */
public class MimeUtility {

    /** Whether the text is all digits (0-9). */
    public static boolean isNumeric(CharSequence text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** Whether the text is all Chinese characters. */
    public static boolean isChinese(CharSequence text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) != Character.UnicodeScript.HAN) {
                return false;
            }
        }
        return true;
    }
}
