/*
 * Keeps one MQTT connection for the signed-in user, driven by start commands. A start runs
 * startTask. That closes the old client and then connects a new one, both on one worker thread, so
 * a connect never overlaps a close. The client reports its status on a Handler on the main thread,
 * which onMqttStatus handles. A failure there may post the retry runnable, which runs a non-forced
 * startTask after a delay. A stop command or onDestroy first drops pending retries and detaches
 * the handler, then closes the client, so a late status message cannot schedule a new connection.
 */
package com.welbefen.kit.internal.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.http.MXHttpClient;
import com.welbefen.kit.internal.core.push.MXMQTTClient;
import com.welbefen.kit.internal.core.push.MXMQTTClientConfig;
import com.welbefen.kit.internal.core.push.PushErrorDetector;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the push (MQTT) connection of the signed-in user: started (PushToolService) it connects
 * the MQTT client for the user, who subscribes to the user's topic ("u/" and the account id);
 * started with ACTION_STOP_MQTT it ends the connection and stops. A connection that fails is
 * reported to PushErrorDetector and tried again after the setting
 * mx_mqtt_lost_reconnect_interval_time (ms).
 */
public class PushConnectService extends Service {
    public static final String ACTION_STOP_MQTT = "com.welbefen.kit.push.STOP_MQTT";
    public static final String ACTION_START_TASK = "com.welbefen.kit.push.START_TASK";
    public static final String ACTION_FORCE_START_TASK = "com.welbefen.kit.push.FORCE_START_TASK";

    /**
     * Set in onCreate and cleared in onDestroy only while it is still this instance.
     */
    private static PushConnectService service;

    /**
     * Runs the close and the connect that follows it one at a time and in order, off the main
     * thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler statusHandler;
    /**
     * Non-forced, so if the client is already connected or connecting when the delay ends, nothing
     * is done.
     */
    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            startTask(false);
        }
    };

    public static void startServiceToStopMqtt(Context context) {
        Intent intent = new Intent(context, PushConnectService.class);
        intent.setAction(ACTION_STOP_MQTT);
        context.startService(intent);
    }

    /** The service while it runs in this process, else null. */
    public static PushConnectService getService() {
        return service;
    }

    /** Stops the service; its connection ends with it. */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, PushConnectService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        // Status messages from the client are handled on the main thread; connect hands this
        // handler to the client.
        statusHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMqttStatus(msg);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY keeps the system from restarting the service after this stop.
        if (intent != null && ACTION_STOP_MQTT.equals(intent.getAction())) {
            stopMqtt();
            return START_NOT_STICKY;
        }
        // A null intent, as the system sends when it restarts a sticky service, counts as a
        // non-forced start.
        startTask(intent != null && ACTION_FORCE_START_TASK.equals(intent.getAction()));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (service == this) {
            service = null;
        }
        // Pending retries go first, and the handler is detached before the close, so no message
        // from the closing client reaches a service that is going away.
        statusHandler.removeCallbacksAndMessages(null);
        MXMQTTClient.getInstance().setMqttStatusHandler(null);
        MXMQTTClient.getInstance().clear(null);
        // Tasks already queued still run, but connectLater skips queuing a connect once shutdown
        // has begun.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Connects the signed-in user's client; a connected (or connecting) one is kept unless force
     * asks for a new connection. With nobody signed in the service stops.
     */
    private void startTask(boolean force) {
        if (!MXMQTTClient.isReadyToMqttConnect(this)) {
            stopSelf();
            return;
        }
        final MXMQTTClient client = MXMQTTClient.getInstance();
        // force skips this test, so a forced start closes even a live connection and connects
        // again.
        if (!force && (client.isConnected() || client.isConnecting())) {
            return;
        }
        // Drops a pending retry so it cannot start a second connection on top of this one.
        statusHandler.removeCallbacks(retry);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The old client, if any, makes way for the new one.
                client.setForbidAutomaticReconnect(true);
                // Both outcomes lead to a connect, so a close that fails does not block the new
                // connection.
                client.clear(new MXMQTTClient.MqttCloseListener() {
                    @Override
                    public void onSuccess() {
                        // Posts the connect back to the executor rather than connecting on
                        // whatever thread calls the close listener.
                        connectLater();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        connectLater();
                    }
                });
            }
        });
    }

    private void connectLater() {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
        }
    }

    private void connect() {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        UserToken token = MXPreferenceEngine.getInstance(this).getUserToken();
        // Returns without a retry; the next start command tries again.
        if (user == null || token == null) {
            return;
        }
        // For account id 42 and unique identifier "abc" the client id is "42_abc".
        String clientId = user.getAccount_id() + "_" + WBSysUtils.getUniqueIdentifier(this);
        String[] topics = new String[] { "u/" + user.getAccount_id() };
        PushErrorDetector.getInstance().setClientId(clientId);
        PushErrorDetector.getInstance().setTopics(topics);
        MXMQTTClient client = MXMQTTClient.getInstance();
        try {
            client.setMqttStatusHandler(statusHandler);
            client.init(this, new MXMQTTClientConfig(MXKit.getInstance().getKitConfiguration().getPushServerHost(), clientId));
            // The int array has one entry for each topic.
            client.connect(this, token.getMqtt_password(), ResourceUtil.getConfBoolean(this, "mx_mqtt_server_in_china", false), topics, new int[] { 1 });
        } catch (Exception e) {
            MXLog.e("mxpush", e);
            // A thrown exception becomes a connect failure with the unknown reason, so it takes
            // the same retry path as a failure the client reports.
            Message msg = statusHandler.obtainMessage(MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL, MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_UNKNOWN);
            statusHandler.sendMessage(msg);
        }
    }

    private void stopMqtt() {
        // The same ordering as in onDestroy: retries and messages go first and the handler is
        // detached, so the closing client cannot trigger a retry.
        statusHandler.removeCallbacksAndMessages(null);
        MXMQTTClient.getInstance().setMqttStatusHandler(null);
        MXMQTTClient.getInstance().clear(new MXMQTTClient.MqttCloseListener() {
            @Override
            public void onSuccess() {
                // Both outcomes stop the service.
                stopLater();
            }

            @Override
            public void onFailure(Throwable throwable) {
                stopLater();
            }
        });
    }

    private void stopLater() {
        // Posts to the main looper, so stopSelf runs on the main thread whichever thread calls the
        // close listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        });
    }

    /** What the MQTT client reports: failures are told to PushErrorDetector and tried again. */
    private void onMqttStatus(Message msg) {
        if (msg.what == MXMQTTClient.MX_MQTT_STATUS_CONNECT_LOST) {
            PushErrorDetector.getInstance().onPushConnectLost(this);
        } else if (msg.what == MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL) {
            // A message with no Integer reason counts as unknown.
            int reason = msg.obj instanceof Integer ? (Integer) msg.obj : MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_UNKNOWN;
            if (reason == MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_KICKED) {
                // The server refused the user's push password: the session ended elsewhere.
                if (MXMQTTClient.isReadyToMqttConnect(this)) {
                    MXHttpClient.kickOutUser(this, new MXError());
                }
            } else if (reason == MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_CA) {
                // A certificate failure is only logged and is not retried here.
                MXLog.log("mxpush", "[PushConnectService] the push server's certificate is not trusted");
            } else if (!PushErrorDetector.getInstance().onPushConnectLost(this)) {
                // Removing before posting keeps at most one retry pending.
                statusHandler.removeCallbacks(retry);
                statusHandler.postDelayed(retry, reconnectInterval());
            }
        }
    }

    private long reconnectInterval() {
        // With the setting "30000" the retry comes after 30 seconds.
        String interval = ResourceUtil.getConfString(this, "mx_mqtt_lost_reconnect_interval_time");
        if (!TextUtils.isEmpty(interval)) {
            try {
                return Long.parseLong(interval);
            } catch (NumberFormatException e) {
                MXLog.e("mxpush", e);
            }
        }
        // If the setting is unset, empty or not a number, the interval is 120000 ms, that is two
        // minutes.
        return 2 * 60 * 1000;
    }
}
