package com.welbefen.kit.internal.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Handles the data the push connection brings. Started with clear = true (the session ended) it
 * drops what is still queued and stops.
 */
public class PushDataHandleService extends Service {
    public static final String EXTRA_CLEAR = "clear";

    public static void startService(Context context, boolean clear) {
        Intent intent = new Intent(context, PushDataHandleService.class);
        intent.putExtra(EXTRA_CLEAR, clear);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getBooleanExtra(EXTRA_CLEAR, false)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
