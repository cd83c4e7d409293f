package com.welbefen.kit.internal.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the push (MQTT) connection of the signed-in user. Started with ACTION_STOP_MQTT it ends
 * the connection and stops.
 */
public class PushConnectService extends Service {
    public static final String ACTION_STOP_MQTT = "com.welbefen.kit.push.STOP_MQTT";

    public static void startServiceToStopMqtt(Context context) {
        Intent intent = new Intent(context, PushConnectService.class);
        intent.setAction(ACTION_STOP_MQTT);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP_MQTT.equals(intent.getAction())) {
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
