package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;

import com.welbefen.kit.utils.ResourceUtil;

/**
 * Kit-wide switches, and the names of values the kit keeps in shared preferences.
 */
public class MXSharePreferenceEngine {

    /** The revokes whose message was not stored yet (a JSON array of the revoke records). */
    public static final String MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE = "mx_revoke_sync_no_handle";

    private static final String PREFERENCE_NAME = "mx_share_preference_engine";
    private static final String KEY_MQTT_CLIENT_HASH = "mx_mqtt_client_hash";

    /** Debug logging of requests and replies, set by the app's "mx_debug_enable" setting. */
    public static boolean isDebugEnable(Context context) {
        return context != null && ResourceUtil.getConfBoolean(context, "mx_debug_enable", false);
    }

    /** The hash of the MQTT client last kept as the device's one, 0 when none is. */
    public static int getMqttClientHash(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(KEY_MQTT_CLIENT_HASH, 0);
    }
}
