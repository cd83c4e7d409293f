/*
 * Stand-in for PushMessageReceiver of the Xiaomi push SDK (com.xiaomi.mipush.sdk), which is not
 * served by any registry. The push service is a device service; here nothing sends these
 * broadcasts but whoever builds the intents (e.g. a test).
 *
 * A BroadcastReceiver that hands each received intent to the callback the subclass overrides:
 * - ACTION_RECEIVE_MESSAGE with a MiPushMessage in EXTRA_MESSAGE: onNotificationMessageClicked
 *   when the message isNotified(), else onReceivePassThroughMessage;
 * - ACTION_RECEIVE_MESSAGE with a MiPushCommandMessage in EXTRA_MESSAGE: for the "register"
 *   command onReceiveRegisterResult, then (for every command) onCommandResult;
 * - ACTION_MESSAGE_ARRIVED with a MiPushMessage: onNotificationMessageArrived;
 * - ACTION_ERROR with a String[] in EXTRA_PERMISSIONS: onRequirePermissions; with a
 *   MiPushCommandMessage: onCommandResult.
 * The callbacks do nothing here.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    /** Intent extra holding a MiPushMessage or a MiPushCommandMessage (Serializable). */
    public static final String EXTRA_MESSAGE = "mipush_message";
    /** Intent extra holding the String[] of permissions the push service needs. */
    public static final String EXTRA_PERMISSIONS = "mipush_permissions";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        Serializable payload = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            if (payload instanceof MiPushMessage) {
                MiPushMessage message = (MiPushMessage) payload;
                if (message.isNotified()) {
                    onNotificationMessageClicked(context, message);
                } else {
                    onReceivePassThroughMessage(context, message);
                }
            } else if (payload instanceof MiPushCommandMessage) {
                MiPushCommandMessage command = (MiPushCommandMessage) payload;
                if ("register".equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
                onCommandResult(context, command);
            }
        } else if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            if (payload instanceof MiPushMessage) {
                onNotificationMessageArrived(context, (MiPushMessage) payload);
            }
        } else if (ACTION_ERROR.equals(action)) {
            String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
            if (permissions != null) {
                onRequirePermissions(context, permissions);
            } else if (payload instanceof MiPushCommandMessage) {
                onCommandResult(context, (MiPushCommandMessage) payload);
            }
        }
    }

    /** A message for the app that was not shown as a notification. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** The user clicked a push notification. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** A push notification was shown. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The result of any push command. */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    /** The result of the "register" command; its first argument is the registration id. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    /** The push service lacks these runtime permissions. Does nothing here. */
    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
