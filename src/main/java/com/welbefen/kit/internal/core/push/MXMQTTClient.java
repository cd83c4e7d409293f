/*
 * Keeps one MQTT push connection over TLS for the process and turns its events into stored
 * statuses, Handler messages and broadcasts. init stores the context and calls createClient, which
 * attaches the callback; connect then builds the options and, on success, subscribes to topics it
 * keeps for later resubscription. After a lost link, a shared daemon timer restarts the push task
 * if the client is still down, and an automatic reconnect either resubscribes or forces a full
 * restart depending on how long the link was lost. Arriving messages are queued on one executor
 * thread and filtered, then either broadcast directly or written to a database table before a
 * throttled notify broadcast.
 */
package com.welbefen.kit.internal.core.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant.LastMqttStatus;
import com.welbefen.kit.internal.common.assist.DefaultX509TrustManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.PushToolService;
import com.welbefen.kit.internal.core.push.cipher.MqttMsgDBManager;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.Throttle;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MXMQTTClient {

    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000). An automatic reconnect that completes
     * after a loss older than this forces a full task restart instead of a plain resubscribe; see
     * checkLastLostTime.
     */
    private static final long        MAX_CONNECT_LOST_INTERVAL_TIME = 10 * 60 * 1000;

    /**
     * Volatile so that the unlocked first read in getInstance's double-checked locking sees a
     * fully constructed object.
     */
    private static volatile MXMQTTClient instance                   = null;

    /**
     * Set only by init and read inside the connect, subscribe, loss and message callbacks to reach
     * the preference engine and send broadcasts, so init has to run before those callbacks fire.
     */
    private Context                  mContext;

    // mqtt status
    public static final int          MX_MQTT_STATUS_CONNECT_SUCCESS = 1001;
    /**
     * These values go out as Message.what to mqttStatusHandler; connect failures also carry one of
     * the reason codes below in Message.obj, boxed as an Integer.
     */
    public static final int          MX_MQTT_STATUS_CONNECT_FAIL    = 1004;
    public static final int          MX_MQTT_STATUS_CONNECT_LOST    = 1005;

    // mqtt connect fail reason
    public static final int          MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_CA      = 1;
    /**
     * Placed in Message.obj by handleMqttException and connect; KICKED is used both for a closed
     * client and for reason code 4.
     */
    public static final int          MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_UNKNOWN = 2;
    public static final int          MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_KICKED  = 3;

    /**
     * Static monitor that guards the client field in connect, close, clear and the status queries;
     * it is shared across instances.
     */
    private static Object            lock                           = new Object();
    private static final String      LOG_TAG                        = "PushConnectService";
    /**
     * One timer on a daemon thread for the whole process; every post-loss check is a separate
     * TimerTask on it.
     */
    private static Timer             connectStatusCheckTimer        = new Timer(true);
    /**
     * The most recently scheduled post-loss check; connectComplete cancels it through
     * removeCheckTimer so a restored link does not trigger a task restart.
     */
    private TimerTask                checkTimerTask                 = null;

    /**
     * Null before createClient and again after close; most methods treat null as not connected.
     */
    private MXMqttAsyncClient        client                         = null;
    private Handler                  mqttStatusHandler              = null;
    /**
     * Topics and QoS levels from the last connect call, kept so an automatic reconnect can
     * subscribe again with the same arguments; topics[0] is also the only topic whose messages are
     * processed.
     */
    private String[]                 topics                         = null;
    private int[]                    topicLevels;

    private boolean                  test                           = true;

    // reason code of a connect failure that means the client was kicked
    private static final int         MX_MQTT_CONNECT_TASK_EXECUTE_EXCEPION_KICKED         = 4;

    /**
     * Limits how often the notify broadcast runs after messages are stored; its timing comes from
     * the Throttle constructor arguments.
     */
    private Throttle pushMessageThrottle                            = new Throttle(2, 0, 1 * 1000, true, 3 * 1000);

    /**
     * Runs HandleMqttMsgRunnable jobs one at a time in arrival order, off the MQTT callback
     * thread; tryCount relies on this single thread.
     */
    private Executor singleExecutor =  Executors.newSingleThreadExecutor();

    /**
     * Consecutive failed inserts for the message being stored; touched only from the executor
     * thread and reset to zero on success or after giving up.
     */
    private int tryCount;

    /**
     * Receives the MX_MQTT_STATUS_* messages; while it is null, status messages are simply not
     * sent.
     */
    public void setMqttStatusHandler(Handler mqttStatusHandler) {
        this.mqttStatusHandler = mqttStatusHandler;
    }

    /**
     * Lazily creates the shared instance with double-checked locking on the class object.
     */
    public static MXMQTTClient getInstance() {
        if (instance == null) {
            synchronized (MXMQTTClient.class) {
                if (instance == null) {
                    instance = new MXMQTTClient();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before connect: it stores the context the callbacks use, resets the ping check
     * timestamp and assigns a new client bound to the configured server URI and client id.
     */
    public void init(Context context, MXMQTTClientConfig mqttClientConfig) throws MqttException {
        MXLog.log("mxmqttprocess", "[MXMQTTClient] start init ...");
        this.mContext = context;

        // init mqtt ping check timestamp
        MXPreferenceEngine.getInstance(context).refreshMQTTPingCheckTimestamp();

        this.createClient(mqttClientConfig.getPushServerURI(), mqttClientConfig.getClientId());
    }

    /**
     * Disconnects and then closes the client, reporting success only after close has finished;
     * with no instance or no client it reports success at once. When the client is not connected,
     * disConnect calls back on this same thread, so close runs while lock is already held here;
     * Java monitors are reentrant, so close's own synchronized block does not wait.
     */
    public void clear(MqttCloseListener listener) {
        MXLog.log("mxpush", "[MXMC] [clear]");
        if (instance != null && instance.client != null) {
            synchronized (lock) {
                try {
                    disConnect(new MqttCloseListener() {
                        @Override
                        public void onSuccess() {
                            try {
                                // Close is only tried after a successful disconnect; on disconnect
                                // failure the client stays open and only the failure is reported.
                                close();
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } catch (MqttException e) {
                                MXLog.log("mxmqttprocess", "[MXMQTTClient] clear close error {}", e);
                                if (listener != null) {
                                    listener.onFailure(e);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            if (listener != null) {
                                listener.onFailure(throwable);
                            }
                        }
                    });
                } catch (MqttException e) {
                    MXLog.log("mxmqttprocess", "[MXMQTTClient] clear disconnect error {}", e);
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
            }
        } else if (listener != null) {
            listener.onSuccess();
        }
    }

    public void createClient(String mqttServerURI, String clientId) throws MqttException {
        MXLog.log("mxpush", "[MXMC][initClient]");
        MXLog.log("mxmqttprocess", "[MXMQTTClient] createClient ...");
        // MemoryPersistence keeps in-flight message state only in memory, so it is lost with the
        // process even though the options ask for a non-clean session.
        client = new MXMqttAsyncClient(mqttServerURI, clientId, new MemoryPersistence());

        // Paho calls these methods on its own threads; they share topics, topicLevels,
        // checkTimerTask and mContext with the rest of the class.
        MqttCallbackExtended mqttCallback = new MqttCallbackExtended() {

            // Called for the first connect and for automatic reconnects. Both paths cancel the
            // pending loss check and record CONNECTED; the first connect subscribes in connect's
            // onSuccess instead and here only resets the lost timestamp to 0.
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] connectComplete reconnect is {}", reconnect);
                removeCheckTimer();
                // connect complete
                MXPreferenceEngine.getInstance(mContext).saveMqttConnectStatus(LastMqttStatus.CONNECTED);

                // Example: lost at T and reconnected at T + 700000 ms gives a gap above 600000, so
                // the service restarts the whole task and nothing is subscribed here; reconnected
                // at T + 300000 ms, the remembered topics are subscribed again.
                if (reconnect) {
                    // if the connection was lost longer than MAX_CONNECT_LOST_INTERVAL_TIME ago,
                    // restart the whole task, otherwise only subscribe again
                    boolean needReconnect = checkLastLostTime();
                    if (needReconnect) {
                        PushToolService.startServiceToForceStartTask(mContext);
                        return;
                    }

                    try {
                        // Uses the arguments stored by the last connect; subscribe returns quietly
                        // if the client is null or not connected.
                        subscribe(topics, topicLevels);
                    } catch (MqttException e) {
                        // 订阅失败
                        MXPreferenceEngine.getInstance(mContext).saveMqttConnectStatus(LastMqttStatus.SUBSCRIBE_FAIL);
                        MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe occur MqttException, exception is {}", e);
                    }
                } else {
                    // reset lost time flag
                    MXPreferenceEngine.getInstance(mContext).saveMqttConnectLostTimeStmap(0);
                }
            }

            // Records LOST and the loss time that checkLastLostTime later compares against,
            // schedules a one-shot check and tells the status handler.
            @Override
            public void connectionLost(Throwable cause) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient][connectionLost]");
                MXLog.log("mxpush", "[MXMQTTClient][connectionLost]");

                // save status
                MXPreferenceEngine.getInstance(mContext).saveMqttConnectStatus(LastMqttStatus.LOST);

                // record the lost time
                MXPreferenceEngine.getInstance(mContext).saveMqttConnectLostTimeStmap(System.currentTimeMillis());

                // 延迟开始检测连接状态，延迟时间取自配置
                String interval_str = ResourceUtil.getConfString(ContextProvider.getContext(), "mx_mqtt_lost_reconnect_interval_time");
                // An empty, unparsable or zero config value falls back to 2 * 60 * 1000 = 120000
                // ms; for example "30000" gives a 30 s delay and "abc" gives 120000.
                long mx_mqtt_lost_reconnect_interval_time = 0;
                if (!TextUtils.isEmpty(interval_str)) {
                    try {
                        mx_mqtt_lost_reconnect_interval_time = Long.parseLong(interval_str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mx_mqtt_lost_reconnect_interval_time == 0)
                    mx_mqtt_lost_reconnect_interval_time = 2 * 60 * 1000;
                MXLog.log("mxmqttprocess", "[MXMQTTClient] connectionLost, create TimerTask delay time is " + mx_mqtt_lost_reconnect_interval_time);
                
                // A negative configured delay makes Timer.schedule throw IllegalArgumentException,
                // which lands in the catch below and leaves no check scheduled.
                try {
                    connectStatusCheckTimer.schedule(checkTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            MXLog.log("mxmqttprocess", "[MXMQTTClient] connectionLost check result is not connected ?????????");
                            // Runs on the timer thread after the delay; a null client, for example
                            // after close, also counts as not connected and restarts the task.
                            if (client == null || !client.isConnected()) {
                                PushToolService.startServiceToStartTask(mContext);
                            }
                        }
                    }, mx_mqtt_lost_reconnect_interval_time);
                } catch (Exception e) {
                    MXLog.log("mxmqttprocess", "[MXMQTTClient] connectionLost, Timer schedule error, {}", e);
                    e.printStackTrace();
                }
                
                // The cause is cast to MqttException only to log its reason code and nested cause.
                MqttException mqttException = (MqttException) cause;
                MXLog.log("mxmqttprocess", "[MXMQTTClient] [connectionLos]code is {} and cause is {}", mqttException.getReasonCode(), mqttException.getCause());
                MXLog.log("mxpush", "[MXMQTTClient] [connectionLos]code is {} and cause is {}", mqttException.getReasonCode(), mqttException.getCause());
                if (mqttStatusHandler != null)
                    mqttStatusHandler.sendEmptyMessage(MX_MQTT_STATUS_CONNECT_LOST);
            }

            @Override
            public void messageArrived(String topicName, MqttMessage msg) throws Exception {

                // The local id tags this message in every later log line, so its path through the
                // executor, database and broadcasts can be followed.
                String customId = WBSysUtils.getConversationMsgLocalId(15);
                MXLog.log("mxmqttmsg", "[MXMQTTClient] receive msg, custom id is " + customId);

                // Only queues the work, so the Paho callback thread is not held while JSON is
                // parsed or the database is written.
                singleExecutor.execute(new HandleMqttMsgRunnable(topicName, msg, customId));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken arg0) {
                MXLog.log("mxpush", "[MXMC] deliveryComplete ----------");
            }
        };
        client.setCallback(mqttCallback);
    }

    /**
     * Remembers topics and qos for resubscription, then builds the TLS options before checking the
     * client, so a null password or certificate error throws out of this method instead of
     * reaching the handler. A null client records CONNECT_FAIL without a handler message, and an
     * already connected client is left as it is. The connect itself is asynchronous and its
     * outcome arrives in the listener below.
     */
    public void connect(Context context, String pwd, boolean isMQTTServerInChina, String[] topics, int[] qos) throws Exception {
        synchronized (lock) {
            MXLog.log("mxpush", "[MXMC]  [connect]");
            this.topics = topics;
            this.topicLevels = qos;

            MqttConnectOptions mqttConnectOptions = generateMqttConnectOptions(context, pwd, isMQTTServerInChina);

            if (client == null) {
                MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(LastMqttStatus.CONNECT_FAIL);
                return;
            }

            if (client.isConnected()) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] start connect but mqtt is connected !!!  this is a magical status");
                return;
            }
            try {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] start connect ...");
                // onSuccess records CONNECTED, notifies the handler and subscribes with this
                // call's arguments; onFailure records CONNECT_FAIL and maps the error to a reason
                // code.
                client.connect(mqttConnectOptions, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        MXLog.log("mxmqttprocess", "[MXMQTTClient] connect success ...");
                        // connect success
                        MXPreferenceEngine.getInstance(mContext).saveMqttConnectStatus(LastMqttStatus.CONNECTED);
                        if (mqttStatusHandler != null)
                            mqttStatusHandler.sendEmptyMessage(MX_MQTT_STATUS_CONNECT_SUCCESS);

                        try {
                            // 订阅
                            subscribe(topics, qos);
                        } catch (MqttException e) {
                            // 订阅失败
                            MXPreferenceEngine.getInstance(mContext).saveMqttConnectStatus(LastMqttStatus.SUBSCRIBE_FAIL);
                            MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe occur MqttException, exception is {}", e);
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
                        MXLog.log("mxmqttprocess", "[MXMQTTClient] connect failure is {}", throwable);
                        // connect failure
                        MXPreferenceEngine.getInstance(mContext).saveMqttConnectStatus(LastMqttStatus.CONNECT_FAIL);
                        // Failures that are not MqttException carry no reason code to inspect, so
                        // they are reported as UNKNOWN.
                        if (throwable instanceof MqttException) {
                            MqttException mqttException = (MqttException) throwable;

                            handleMqttException(mqttException);
                        } else {
                            Message msg = new Message();
                            msg.what = MX_MQTT_STATUS_CONNECT_FAIL;
                            msg.obj = MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_UNKNOWN;
                            if (mqttStatusHandler != null)
                                mqttStatusHandler.sendMessage(msg);
                        }
                    }
                });
            } catch (MqttException e) {
                // A synchronous MqttException thrown by client.connect goes through the same
                // mapping as an asynchronous failure.
                MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] MqttException!!" + e);
                MXPreferenceEngine.getInstance(mContext).saveMqttConnectStatus(LastMqttStatus.CONNECT_FAIL);
                handleMqttException(e);
            } catch (Exception e) {
                // This catch and the Throwable catch send the same UNKNOWN report; the Throwable
                // catch also covers Errors.
                MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] Exception!!" + e);
                MXPreferenceEngine.getInstance(mContext).saveMqttConnectStatus(LastMqttStatus.CONNECT_FAIL);

                Message msg = new Message();
                msg.what = MX_MQTT_STATUS_CONNECT_FAIL;
                msg.obj = MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_UNKNOWN;

                if (mqttStatusHandler != null)
                    mqttStatusHandler.sendMessage(msg);
            } catch (Throwable e) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] Throwable!!" + e);
                MXPreferenceEngine.getInstance(mContext).saveMqttConnectStatus(LastMqttStatus.CONNECT_FAIL);

                Message msg = new Message();
                msg.what = MX_MQTT_STATUS_CONNECT_FAIL;
                msg.obj = MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_UNKNOWN;

                if (mqttStatusHandler != null)
                    mqttStatusHandler.sendMessage(msg);

                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a Paho exception to a reason code in Message.obj, checked in this order: client already
     * closed gives KICKED, a CA certificate handshake failure gives CA, reason code 4 gives
     * KICKED, anything else gives UNKNOWN. Each branch sends one message, and only when a handler
     * is set.
     */
    private void handleMqttException(MqttException mqttException) {
        if (mqttException.getReasonCode() == MqttException.REASON_CODE_CLIENT_CLOSED) {
            MXLog.log("mxmqttprocess", "[MXMQTTClient] [connect] MqttException, reason is REASON_CODE_CLIENT_CLOSED");
            Message msg = new Message();
            msg.what = MX_MQTT_STATUS_CONNECT_FAIL;
            msg.obj = MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_KICKED;
            if (mqttStatusHandler != null)
                mqttStatusHandler.sendMessage(msg);
            return;
        }

        if (isCAError(mqttException)) {
            MXLog.log("mxmqttprocess", "[MXMQTTClient][MqttException][isCAError!!!]");
            Message msg = new Message();
            msg.what = MX_MQTT_STATUS_CONNECT_FAIL;
            msg.obj = MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_CA;
            if (mqttStatusHandler != null)
                mqttStatusHandler.sendMessage(msg);
        } else if (mqttException.getReasonCode() == MX_MQTT_CONNECT_TASK_EXECUTE_EXCEPION_KICKED) {
            MXLog.log("mxmqttprocess", "[MXMQTTClient][MqttException][Kicked]");
            // KICKED
            Message msg = new Message();
            msg.what = MX_MQTT_STATUS_CONNECT_FAIL;
            msg.obj = MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_KICKED;
            if (mqttStatusHandler != null)
                mqttStatusHandler.sendMessage(msg);
        } else {
            MXLog.log("mxmqttprocess", "[MXMQTTClient][MqttException][UnKnown]");
            // UnKnow
            Message msg = new Message();
            msg.what = MX_MQTT_STATUS_CONNECT_FAIL;
            msg.obj = MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_UNKNOWN;
            if (mqttStatusHandler != null)
                mqttStatusHandler.sendMessage(msg);
        }
    }

    /**
     * Does nothing when the client is null or not connected, so a call before the connect
     * completes subscribes to nothing. The result is only recorded as SUBSCRIBEED or
     * SUBSCRIBE_FAIL, with no handler message.
     */
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        if (client == null)
            return;
        if (!client.isConnected())
            return;

        MXLog.log("mxmqttprocess", "[MXMQTTClient] start subscribe ... Client hashCode is {}", client.hashCode());
        client.subscribe(topics, qos, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe success ...");
                MXLog.log("mxpush", "[MXMQTTClient] >>>[Subscribed]");
                MXLog.log("mxmqttprocess", "[MXMQTTClient] >>>[Subscribed]");
                // 订阅成功
                MXPreferenceEngine.getInstance(mContext).saveMqttConnectStatus(LastMqttStatus.SUBSCRIBEED);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
                MXLog.log("mxmqttprocess", "[MXMQTTClient] subscribe failure is {}", throwable);
                // 订阅失败
                MXPreferenceEngine.getInstance(mContext).saveMqttConnectStatus(LastMqttStatus.SUBSCRIBE_FAIL);
            }
        });
    }

    /**
     * Builds non-clean-session options with automatic reconnect, a fixed user name, the given
     * password and a TLS socket factory. pwd must not be null, since toCharArray would throw
     * before any connect is tried. Automatic reconnect is what later drives connectComplete with
     * reconnect set to true.
     */
    private MqttConnectOptions generateMqttConnectOptions(Context context, String pwd, boolean isMQTTServerInChina) throws Exception {
        // 连接参数设置
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(false);
        options.setUserName("mobile");
        options.setAutomaticReconnect(true);//自动重连，客户端断开后尝试自动重连
        options.setPassword(pwd.toCharArray());

        // Only a masked placeholder is logged here, not the password.
        MXLog.log("mxpush", "[PC]MQTT PWD:{}", "***");
        MXLog.log("mxmqttprocess", "[PC]MQTT PWD:{}", "***");
        SSLSocketFactory sslSocketFactory = getSSLSocketFactory(context, isMQTTServerInChina);
        options.setSocketFactory(sslSocketFactory);
        options.setAutomaticReconnect(true);
        return options;
    }

    /**
     * Reports success at once, on the caller's thread, when there is no client or it is not
     * connected; otherwise the result comes from Paho's listener on its thread. It takes no lock
     * and does not close the client.
     */
    public void disConnect(MqttCloseListener listener) throws MqttException {

        if (client == null) {
            if (listener != null)
                listener.onSuccess();
            return;
        }

        if (!client.isConnected()) {
            if (listener != null)
                listener.onSuccess();
            return;
        }

        client.disconnect(null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                if (listener != null)
                    listener.onFailure(exception);
            }
        });
    }

    /**
     * Releases the client and drops the reference, so later connect calls record CONNECT_FAIL
     * until createClient or init runs again. If Paho's close throws, the field keeps the old
     * client.
     */
    public void close() throws MqttException {
        synchronized (lock) {
            if (client != null)
                client.close();
            client = null;
        }
    }

    /**
     * Compares the current client's hash code with the one stored in shared preferences and
     * returns true when they differ; it needs a non-null client.
     */
    private boolean isDupClientExist() {
        MXLog.log("mxpush", "[MXMC][isDupClientExist]");
        int lastClientHash = MXSharePreferenceEngine.getMqttClientHash(mContext);
        int clientHash = client.hashCode();
        MXLog.log("mxpush", "[MXMC][isDupClientExist] clientHash is {} and lastClientHash is{}", clientHash, lastClientHash);
        return clientHash != lastClientHash;
    }

    /**
     * Same result as isConnected: true only for an existing, connected client.
     */
    public boolean isClientUsed() {
        synchronized (lock) {
            if (client == null) {
                return false;
            } else {
                return client.isConnected();
            }
        }
    }

    public boolean isConnected() {
        synchronized (lock) {
            if (client == null) {
                return false;
            } else {
                return client.isConnected();
            }
        }
    }

    /**
     * Reads the connecting state under lock; false once the client has been closed.
     */
    public boolean isConnecting() {
        synchronized (lock) {
            if (client == null) {
                return false;
            } else {
                return client.isConnecting();
            }
        }
    }

    /**
     * Forwards the flag to MXMqttAsyncClient and does nothing when no client exists, so it must be
     * set again after a new client is created.
     */
    public void setForbidAutomaticReconnect(boolean forbidAutomaticReconnect) {
        synchronized (lock) {
            if (client != null) {
                client.setForbidAutomaticReconnect(forbidAutomaticReconnect);
            }
        }
    }

    /**
     * Creates a TLSv1.2 context with the chosen trust managers, no key managers, so no client
     * certificate is presented, and the default random source.
     */
    private SSLSocketFactory getSSLSocketFactory(Context context, boolean isMQTTServerInChina) throws Exception {
        MXLog.log("mxpush", "[MXMC]", "[getSSLSocketFactory]");
        Log.e(LOG_TAG, "[getSSLSocketFactory]");
        TrustManager[] trustManagers = getTrustManager(context, isMQTTServerInChina);
        String protocol = "TLSv1.2";
        SSLContext sc = SSLContext.getInstance(protocol);
        MXLog.log("mxpush", "[MXMC]", "protocol is " + protocol);
        Log.e(LOG_TAG, "[getSSLSocketFactory]protocol is " + protocol);
        sc.init(null, trustManagers, null);
        SSLSocketFactory ssf = sc.getSocketFactory();
        return ssf;
    }

    /**
     * Picks trust by the isMQTTServerInChina flag: true returns one DefaultX509TrustManager; false
     * builds an in-memory key store holding only the bundled client_2016 certificate, so the
     * server chain is checked against that one certificate.
     */
    private TrustManager[] getTrustManager(Context context, boolean isMQTTServerInChina) throws Exception {
        if (isMQTTServerInChina) {
            TrustManager[] trustManagers = new TrustManager[] { new DefaultX509TrustManager() };
            return trustManagers;
        } else {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            BufferedInputStream bis = null;
            try {
                // The stream is closed in the finally block even when parsing fails; an unreadable
                // resource makes this method throw.
                bis = new BufferedInputStream(context.getResources().openRawResource(R.raw.client_2016));
                ca = cf.generateCertificate(bis);
            } finally {
                if (bis != null) {
                    bis.close();
                    bis = null;
                }
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty key store, which has to happen before
            // setCertificateEntry can be called.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            return tmf.getTrustManagers();
        }
    }

    /**
     * Static synchronized, so it locks the class object, the same monitor getInstance uses; ready
     * means only that a user token is stored.
     */
    public static synchronized boolean isReadyToMqttConnect(Context context) {
        if (!isCurrentUserExist(context)) {
            MXLog.log("mxpush", "[MXMC][isReadyToMqttConnect]isReadyToMqttConnect is false as currentUser not exist");
            return false;
        }
        return true;
    }

    private synchronized static boolean isCurrentUserExist(Context context) {
        MXPreferenceEngine prefEngine = MXPreferenceEngine.getInstance(context);
        return null != prefEngine.getUserToken();
    }

    /**
     * Walks a fixed cause chain: MqttException caused by SSLHandshakeException caused by
     * CertificateException whose message contains "Not a CA certificate". Any other shape,
     * including deeper nesting or a different message, returns false.
     */
    public static boolean isCAError(final MqttException exception) {
        final java.lang.Throwable cause = exception.getCause();
        if (cause != null) {
            if (cause instanceof SSLHandshakeException) {
                Throwable sslHandshakeError = cause.getCause();
                if (sslHandshakeError instanceof CertificateException) {
                    String errInfo = sslHandshakeError.getMessage();
                    if (!TextUtils.isEmpty(errInfo) && errInfo.contains("Not a CA certificate")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Callback for clear and the disconnect methods; it may be called on the caller's thread or on
     * a Paho thread, depending on the path taken.
     */
    public static interface MqttCloseListener {
        public void onSuccess();

        public void onFailure(Throwable throwable);
    }

    /**
     * Synchronous, unlike disConnect, and called without lock; it needs a created client, and only
     * MqttException is passed to onFailure.
     */
    public void disconnectForcibly(long quiesceTimeout, long disconnectTimeout, MqttCloseListener listener) {
        try {
            client.disconnectForcibly(quiesceTimeout, disconnectTimeout);
            if (listener != null)
                listener.onSuccess();
        } catch (MqttException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onFailure(e);
        }
    }

    /**
     * check the last lost time
     * 
     * @return true if the connection was lost more than MAX_CONNECT_LOST_INTERVAL_TIME ago
     */
    private boolean checkLastLostTime() {
        long lastLostTime = MXPreferenceEngine.getInstance(mContext).getMqttConnectLostTimeStmap();

        MXLog.log("mxmqttprocess", "MXMQTTClient mqtt reconnect complete, last lost time is " + lastLostTime);

        // Zero means no loss since the last fresh connect, because connectComplete resets the
        // value to 0 when reconnect is false.
        if (lastLostTime == 0)
            return false;

        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastLostTime;
        MXLog.log("mxmqttprocess", "MXMQTTClient mqtt reconnect complete, current time is " + currentTime + ", diff time is " + diff);
        // Strictly greater: a gap of exactly 600000 ms still leads to a plain resubscribe.
        if (diff > MAX_CONNECT_LOST_INTERVAL_TIME)
            return true;

        return false;
    }

    /**
     * 清除检测mqtt连接的线程
     */
    private void removeCheckTimer() {
        MXLog.log("mxmqttprocess", "MXMQTTClient remove check mqtt connect runnable ...");
        // Only the latest task is reachable through the field; cancel stops it if it has not run
        // yet.
        if (checkTimerTask != null) {
            checkTimerTask.cancel();
            checkTimerTask = null;
        }
    }

    /**
     * Stores the raw body with its custom id in mqtt_message_cache_list and retries a failed
     * insert by recursion. Trace: failures raise tryCount from 0 to 6 over six calls, and the
     * seventh failure sees 6 > 5 and gives up, so at most seven inserts are tried. After each
     * inner call returns, the outer frame still logs and requests a broadcast.
     */
    private void handleMqttMsg(String msgStr, String customId) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("msg_content", msgStr);
        contentValues.put("custom_id", customId);
        long insertResult = MqttMsgDBManager.insert(ContextProvider.getContext(), "mqtt_message_cache_list", null, contentValues);
        if (insertResult < 0) {
            if (tryCount > 5) {
                MXLog.log("mxmqttmsg", "[MXMQTTClient] try insert DB failure count is " + tryCount + ", give up msg, content is " + msgStr + ", custom id is " + customId);
                tryCount = 0;
                return;
            }
            tryCount++;
            handleMqttMsg(msgStr, customId);
        } else {
            tryCount = 0;
        }
        MXLog.log("mxmqttmsg", "[MXMQTTClient] insert DB result is " + insertResult + ", custom id is " + customId);

        sendBrocastToHandleService();
    }

    /**
     * Wraps the broadcast in a throttle task with a fixed id; pushMessageThrottle decides when run
     * is called. The broadcast carries no extras and no permission.
     */
    private void sendBrocastToHandleService(){
        final String pushServiceThrottleId = "mqttMsg";
        MqttMsgThrottleTask pushMsgTask = new MqttMsgThrottleTask(pushServiceThrottleId, ContextProvider.getContext()) {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.welbefen.push_msg_notify");
                    ContextProvider.getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    MXLog.e("mx_app_warning", e);
                }
            }
        };

        pushMessageThrottle.execute(pushMsgTask);
    }

    /**
     * Processes one arrived message on the executor thread: drops it when the database is not
     * ready, when the topic is not topics[0] or when the JSON cannot be parsed; forwards "push"
     * messages straight to a broadcast and stores all others for the handling service.
     */
    class HandleMqttMsgRunnable implements Runnable {

        private String      topicName;
        private MqttMessage message;
        private String      customId;

        public HandleMqttMsgRunnable(String topicName, MqttMessage message, String customId) {
            this.topicName = topicName;
            this.message = message;
            this.customId = customId;
        }

        @Override
        public void run() {
            MXLog.log("mxpush", "[MXMC] [messageArrived]");
            // When the database is not ready the message is dropped, not queued for later.
            boolean isDBReady = WBSysUtils.dbReday();
            if (!isDBReady) {
                MXLog.log("mxpush", "[MXMC] msg arrived but db not ready");
                MXLog.log("mxmqttmsg", "[MXMC] msg arrived but db not ready, custom id is " + customId);
                return;
            }

            // Compared with the topics of the latest connect, read at run time, so a later connect
            // with other topics changes which queued messages are accepted.
            if (topics != null && topics.length > 0 && topicName.equals(topics[0])) {
                MXLog.log("mxmessage", "[push] messageArrived----");
                MXLog.log("mxmqttprocess", "[push] messageArrived----");

                String body = message.toString();
                Log.d(LOG_TAG, "messageArrived---------- " + body);
                JSONObject content = null;
                try {
                    content = JSONObject.parseObject(body);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "error_json============>" + body);
                    MXLog.log("mxmessage", "[push]  msg parse error {}", e);
                    e.printStackTrace();
                }
                if (content == null) {
                    MXLog.log("mxmessage", "[push]  json of msg is null ");
                    MXLog.log("mxmqttmsg", "[push]  json of msg is null, custom id is " + customId);
                    return;
                }

                String type = content.getString("type");
                if ("push".equals(type)) {

                    // 外部post模式

                    MXLog.log("mxmessage", "[push]  outside msg!");
                    MXLog.log("mxmqttmsg", "[push]  outside msg! custom id is " + customId);

                    // The data field is Base64 decoded without line wrapping and turned into a
                    // String with the platform default charset; a decode error or empty result
                    // sends nothing and stores nothing.
                    String encodeContent = content.getString("data");
                    String realContent = null;
                    try {
                        realContent = new String(Base64.decode(encodeContent, Base64.NO_WRAP));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (realContent != null && !"".equals(realContent)) {
                        Intent intent = new Intent();
                        intent.setAction("com.welbefen.kit.outside.push.message");
                        intent.putExtra("outside_push_message_key", realContent);
                        intent.putExtra("outside_push_message_body_key", body);
                        // Receivers must hold the permission returned by
                        // getAppSignaturePermission; both the decoded text and the raw body are
                        // sent.
                        mContext.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

                    }

                } else {

                    // 内部消息
                    String msgType = content.getString("type");
                    MXLog.log("mxmessage", "[push] arrived msg type is {}", msgType);

                    if (TextUtils.equals(msgType, "private_message")) {
                        JSONObject data = content.getJSONObject("data");
                        int msgId = data.getIntValue("id");
                        int msgSeq = data.getIntValue("seq");

                        // msg seq 比 user 的 last msg seq 小 800 以上时丢弃消息
                        UserAccount usercache = MXCacheManager.getInstance().getCurrentUser();
                        if (usercache != null) {
                            int lastMsgSeq = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getConversationLastMessageSeq(usercache.getAccount_id());

                            MXLog.log("mxmqttmsg", "[push] last msg sqe is " + lastMsgSeq);

                            // Example: last seq 1000 and incoming seq 150 differ by 850, so the
                            // message is dropped; incoming 200 differs by exactly 800 and is kept.
                            // With no current user the check is skipped.
                            if (lastMsgSeq - msgSeq > 800) {
                                MXLog.log("mxmqttmsg", "[push] arrived msg compare last msg is more than 800, throw away, last msg sqe is " + lastMsgSeq + ", custom id is " + customId);
                                return;
                            }
                        }

                        MXLog.log("mxmqttmsg", "[push] arrived msg type is private_message, message_id is " + msgId + ", message sqe is " + msgSeq + ", custom id is " + customId);
                    }

                    // Every non-push message that gets this far is stored, whatever its type.
                    handleMqttMsg(body, customId);
                }

            } else {
                MXLog.log("mxmessage", "[push] wrong msg Arrived!");
                MXLog.log("mxmqttmsg", "[push] wrong msg Arrived!, custom id is " + customId);
                if (message != null) {
                    MXLog.log("mxpush", "[MXMC] wrong  msg body {}", message.toString());
                }
            }
        }
    }
}
