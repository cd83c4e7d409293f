package com.welbefen.kit.internal.core;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the push connection service for its tasks: connecting the signed-in user's push client
 * when it is not connected, or always making a new connection (force).
 */
public class PushToolService {

    public static void startServiceToStartTask(Context context) {
        start(context, PushConnectService.ACTION_START_TASK);
    }

    public static void startServiceToForceStartTask(Context context) {
        start(context, PushConnectService.ACTION_FORCE_START_TASK);
    }

    private static void start(Context context, String action) {
        Intent intent = new Intent(context, PushConnectService.class);
        intent.setAction(action);
        context.startService(intent);
    }
}
