package com.welbefen.kit.internal.core.http;

import android.content.Context;

import java.security.KeyStore;

/**
 * The trust store the kit's HTTPS connections add to the system's certificates: this app ships
 * no certificates of its own, so it is empty.
 */
public class KeyStoreUtils {

    public static KeyStore getTrustStore(Context context) throws Exception {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        return trustStore;
    }
}
