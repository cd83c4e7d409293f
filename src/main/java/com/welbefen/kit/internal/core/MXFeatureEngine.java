package com.welbefen.kit.internal.core;

import android.content.Context;

import com.welbefen.kit.utils.ResourceUtil;

/**
 * Which of the kit's features the app turns on, from its settings (res/values/config.xml).
 */
public class MXFeatureEngine {
    private static MXFeatureEngine instance;
    private final Context context;

    private MXFeatureEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MXFeatureEngine getInstance(Context context) {
        if (instance == null) {
            instance = new MXFeatureEngine(context);
        }
        return instance;
    }

    /** The kit's mail (setting mx_mail_enable, off when unset). */
    public boolean isMailEnable() {
        return ResourceUtil.getConfBoolean(context, "mx_mail_enable", false);
    }
}
