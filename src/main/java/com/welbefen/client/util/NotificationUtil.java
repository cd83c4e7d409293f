/*
 * Posts one notification for each app notice and creates the high-importance notice channel first
 * on Android O and later. Tapping it opens the app's launcher activity in a new task and passes
 * the notice's URL when there is one. Each notice takes a new id from a shared counter, which
 * serves as both the PendingIntent request code and the notification id under one tag, so notices
 * add up instead of replacing one another.
 */
package com.welbefen.client.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import com.garvanix.office.R;
import com.welbefen.kit.api.bean.ChatMessage;

/**
 * The app's notifications.
 */
public class NotificationUtil {
    /** The tag of the notifications of apps' notices. */
    public static final String THIRD_APP_NOTICE_TAG = "mx_third_app_notice";
    private static final String CHANNEL_ID = "mx_app_notices";
    /**
     * Starts from the current time in ms, cast to int (its low 32 bits), so ids differ between
     * process starts. incrementAndGet gives each call its own id, even across threads.
     */
    private static final AtomicInteger sNoticeId = new AtomicInteger((int) System.currentTimeMillis());

    /**
     * Shows an app's notice (the message's name as title, body as text, its time); tapping it
     * opens the app at the notice's page (appUrl, the launcher's "url" extra) when it names one.
     */
    public static void handleThirdAppNoticMsg(Context context, ChatMessage message, String body, String appUrl) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.mx_app_notification_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (!TextUtils.isEmpty(appUrl)) {
            open.putExtra("url", appUrl);
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = sNoticeId.incrementAndGet();
        // A request code for each notice keeps FLAG_UPDATE_CURRENT from writing this notice's url
        // extra into an earlier notice's PendingIntent, which it would do if both had the same
        // intent and code.
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getName())
                .setContentText(body)
                .setWhen(message.getCreatedTime())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pending)
                .build();
        // The tag and id together name the notification. A new id each time means an earlier
        // notice is never replaced.
        manager.notify(THIRD_APP_NOTICE_TAG, id, notification);
    }
}
