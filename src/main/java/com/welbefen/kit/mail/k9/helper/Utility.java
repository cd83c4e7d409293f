package com.welbefen.kit.mail.k9.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the mail's lists.
 */
public class Utility {
    /** Reply and forward marks at the start of a subject, in English and Chinese, e.g. "Re:", "Fwd：", "回复:". */
    private static final Pattern PREFIX = Pattern.compile("^\\s*(re|fw|fwd|回复|答复|转发)\\s*[:：]\\s*", Pattern.CASE_INSENSITIVE);

    /** The subject without the reply and forward marks in front (the subject of a whole thread). */
    public static String stripSubject(String subject) {
        String stripped = subject;
        Matcher matcher = PREFIX.matcher(stripped);
        while (matcher.find()) {
            stripped = stripped.substring(matcher.end());
            matcher = PREFIX.matcher(stripped);
        }
        return stripped.trim();
    }
}
