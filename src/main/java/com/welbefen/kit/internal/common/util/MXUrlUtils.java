package com.welbefen.kit.internal.common.util;

import android.text.TextUtils;

import com.welbefen.kit.MXKit;

/**
 * Addresses the kit server hands out: a path on the server ("/api/v1/...") becomes a full address
 * on the configured server; full addresses and local files stay as they are.
 */
public class MXUrlUtils {

    public static String inspectUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("/")) {
            return url;
        }
        return MXKit.getInstance().getKitConfiguration().getServerHost() + url;
    }
}
