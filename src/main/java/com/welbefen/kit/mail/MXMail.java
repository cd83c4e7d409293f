package com.welbefen.kit.mail;

import android.content.Context;

import com.welbefen.kit.utils.ResourceUtil;

/**
 * The kit's mail app.
 */
public class MXMail {

    /** Whether the kit's own mail app handles mail (setting mx_mail_app_enable, off when unset). */
    public static boolean isMailAppEnable(Context context) {
        return ResourceUtil.getConfBoolean(context, "mx_mail_app_enable", false);
    }
}
