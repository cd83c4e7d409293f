package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;

import com.welbefen.kit.utils.ResourceUtil;

/**
 * Kit-wide switches.
 */
public class MXSharePreferenceEngine {

    /** The revokes whose message was not stored yet (a JSON array of the revoke records). */
    public static final String MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE = "mx_revoke_sync_no_handle";

    /** Debug logging of requests and replies, set by the app's "mx_debug_enable" setting. */
    public static boolean isDebugEnable(Context context) {
        return context != null && ResourceUtil.getConfBoolean(context, "mx_debug_enable", false);
    }
}
