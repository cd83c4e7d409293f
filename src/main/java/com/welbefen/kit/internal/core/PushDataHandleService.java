/*
 * Turns the rows of the waiting-message table into calls to PushDataReceiver. Each start command
 * and each notify broadcast queues the same scan on one worker thread. The scan reads every row in
 * ascending id and passes it to handle. handle marks the row id in inProgress and hands on the
 * parsed JSON; the listener's onFinish deletes the row and unmarks it. A row is therefore handed
 * on again only if a later scan finds it after it was unmarked and before it was deleted.
 */
package com.welbefen.kit.internal.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.core.push.PushDataReceiver;
import com.welbefen.kit.internal.core.push.cipher.MqttMessageDbAccess;
import com.welbefen.kit.internal.core.push.cipher.MqttMsgDBManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles the data the push connection brings: the MQTT client keeps each message in the
 * database of waiting messages (MqttMessageDbAccess) and announces it (broadcast
 * "com.welbefen.push_msg_notify"); this service hands each waiting message to PushDataReceiver
 * and deletes it once handled, so a message kept when the service was not running is handled when
 * it starts, and none twice. Started with clear = true (the session ended) it drops what is still
 * queued and stops.
 */
public class PushDataHandleService extends Service {
    public static final String EXTRA_CLEAR = "clear";
    public static final String ACTION_PUSH_MSG_NOTIFY = "com.welbefen.push_msg_notify";

    /**
     * Scans and the clearing delete run one at a time, in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final PushDataReceiver dataReceiver = new PushDataReceiver();
    /** The rows handed on and not yet handled. */
    private final Set<Integer> inProgress = Collections.synchronizedSet(new HashSet<Integer>());
    private final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleWaitingMessages();
        }
    };

    public static void startService(Context context, boolean clear) {
        Intent intent = new Intent(context, PushDataHandleService.class);
        intent.putExtra(EXTRA_CLEAR, clear);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the app's own MQTT client sends it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED exists from API 33 and limits the broadcast to the app itself;
            // older versions register with the two-argument form.
            registerReceiver(notifyReceiver, new IntentFilter(ACTION_PUSH_MSG_NOTIFY), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notifyReceiver, new IntentFilter(ACTION_PUSH_MSG_NOTIFY));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(EXTRA_CLEAR, false)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Queued after any scan already waiting, so that scan may still hand on rows
                    // before the table is emptied.
                    MqttMsgDBManager.delete(PushDataHandleService.this, MqttMessageDbAccess.TABLE_NAME, null, null);
                }
            });
            // Stopping at once is fine: shutdown in onDestroy still lets the queued delete run.
            stopSelf();
            return START_NOT_STICKY;
        }
        // A null intent, as a sticky restart sends, is treated as a plain scan.
        handleWaitingMessages();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(notifyReceiver);
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleWaitingMessages() {
        // After shutdown, execute would throw RejectedExecutionException, so a broadcast arriving
        // late is ignored.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Rows are handed on in ascending id.
                Cursor c = MqttMsgDBManager.query(PushDataHandleService.this, "SELECT id, msg_content FROM " + MqttMessageDbAccess.TABLE_NAME + " ORDER BY id", null);
                if (c == null) {
                    return;
                }
                try {
                    while (c.moveToNext()) {
                        // handle may return before the message is done; the row stays in the table
                        // until onFinish.
                        handle(c.getInt(0), c.getString(1));
                    }
                } finally {
                    c.close();
                }
            }
        });
    }

    private void handle(final int id, String content) {
        // A scan that runs while a row is still being handled skips it. For example, a broadcast
        // during the handling of row 7 starts a new scan that sees row 7, gets false from add, and
        // passes over it.
        if (!inProgress.add(id)) {
            return;
        }
        PushDataReceiver.PushDataHandleListener listener = new PushDataReceiver.PushDataHandleListener() {
            @Override
            public void onFinish() {
                // The delete comes before the remove, so a scan in between still finds the id in
                // progress and does not hand the row on again.
                MqttMsgDBManager.delete(PushDataHandleService.this, MqttMessageDbAccess.TABLE_NAME, "id = ?", new String[] { String.valueOf(id) });
                inProgress.remove(id);
            }
        };
        JSONObject json = null;
        try {
            json = JSONObject.parseObject(content);
        } catch (Exception e) {
            MXLog.e("mxpush", e);
        }
        // Content that throws while parsing, or parses to null, is finished at once, so the row is
        // deleted rather than met again on every scan.
        if (json == null) {
            listener.onFinish();
            return;
        }
        dataReceiver.onReceive(getApplicationContext(), json, listener);
    }
}
