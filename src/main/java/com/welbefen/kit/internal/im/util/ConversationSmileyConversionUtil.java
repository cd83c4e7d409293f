package com.welbefen.kit.internal.im.util;

import android.content.Context;

/**
 * The conversation's smileys as a text shows them. The kit has no smiley pictures, so a smiley
 * shows as the code the message carries.
 */
public class ConversationSmileyConversionUtil {
    private static ConversationSmileyConversionUtil instance;

    public static synchronized ConversationSmileyConversionUtil getInstace(Context context) {
        if (instance == null) {
            instance = new ConversationSmileyConversionUtil();
        }
        return instance;
    }

    /** The text as it shows at the scale and text size, its smileys (and links) kept. */
    public CharSequence getExpressionString(Context context, CharSequence content, float scale, float textSize) {
        return content;
    }
}
