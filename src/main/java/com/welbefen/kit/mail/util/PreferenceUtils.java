package com.welbefen.kit.mail.util;

import android.content.Context;

/**
 * Marks the mail keeps on the device for its messages.
 */
public class PreferenceUtils {
    private static final String FORWARDED = "mx_mail_forwarded";

    /** Whether the message (by uid) was forwarded from this device. */
    public static boolean isHasForwardedFlag(Context context, String uid) {
        return uid != null && context.getSharedPreferences(FORWARDED, Context.MODE_PRIVATE).getBoolean(uid, false);
    }
}
