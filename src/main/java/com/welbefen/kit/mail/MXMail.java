package com.welbefen.kit.mail;

import android.content.Context;

import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.mail.k9.FontSizes;

/**
 * The kit's mail.
 */
public class MXMail {
    private static MXMail instance;

    public static synchronized MXMail getInstance() {
        if (instance == null) {
            instance = new MXMail();
        }
        return instance;
    }

    /** The id of the mail app in the app center (the app's setting mx_mail_app_id), null when the app has none. */
    public String getMailAppID(Context context) {
        return ResourceUtil.getConfString(context, "mx_mail_app_id");
    }


    /** Whether the kit's own mail app handles mail (setting mx_mail_app_enable, off when unset). */
    public static boolean isMailAppEnable(Context context) {
        return ResourceUtil.getConfBoolean(context, "mx_mail_app_enable", false);
    }

    private static final FontSizes FONT_SIZES = new FontSizes();

    public static int messageListPreviewLines() {
        return 2;
    }

    public static FontSizes getFontSizes() {
        return FONT_SIZES;
    }
}
