/*
 * Stand-in for PushReceiver of Huawei Mobile Services (com.huawei.hms), a device service that no
 * registry serves: the app's receiver of what the push service sends it; here only the token
 * (broadcast ACTION_REGISTRATION, extra EXTRA_DEVICE_TOKEN), handed to onToken.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String EXTRA_DEVICE_TOKEN = "device_token";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_DEVICE_TOKEN));
        }
    }

    public abstract void onToken(Context context, String token);
}
