package com.welbefen.kit.internal.im.util;

import android.content.Context;
import android.content.res.Resources;

import com.welbefen.kit.R;

/**
 * The conversation's smileys: a message carries each smiley as its code (mx_smiley_codes); as
 * plain text it reads as the smiley's name (mx_smiley_texts, same order).
 */
public class ConversationSmileyConversionUtil {
    private static ConversationSmileyConversionUtil instance;
    private final String[] codes;
    private final String[] texts;

    private ConversationSmileyConversionUtil(Context context) {
        Resources resources = context.getResources();
        codes = resources.getStringArray(R.array.mx_smiley_codes);
        texts = resources.getStringArray(R.array.mx_smiley_texts);
    }

    public static synchronized ConversationSmileyConversionUtil getInstace(Context context) {
        if (instance == null) {
            instance = new ConversationSmileyConversionUtil(context.getApplicationContext());
        }
        return instance;
    }

    /** The text with each smiley code replaced by the smiley's name. */
    public String replaceSmileyCodeWithText(String content) {
        if (content == null) {
            return null;
        }
        String result = content;
        for (int i = 0; i < codes.length; i++) {
            result = result.replace(codes[i], texts[i]);
        }
        return result;
    }

    /** The text as it shows at the scale and text size, its smileys (and links) kept. */
    public CharSequence getExpressionString(Context context, CharSequence content, float scale, float textSize) {
        return content;
    }
}
