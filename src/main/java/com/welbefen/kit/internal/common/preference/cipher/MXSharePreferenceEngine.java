package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;

import com.welbefen.kit.utils.ResourceUtil;

/**
 * Kit-wide switches.
 */
public class MXSharePreferenceEngine {

    /** Debug logging of requests and replies, set by the app's "mx_debug_enable" setting. */
    public static boolean isDebugEnable(Context context) {
        return context != null && ResourceUtil.getConfBoolean(context, "mx_debug_enable", false);
    }
}
