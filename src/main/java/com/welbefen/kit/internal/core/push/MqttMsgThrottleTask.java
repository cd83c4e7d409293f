package com.welbefen.kit.internal.core.push;

import android.content.Context;

import com.welbefen.kit.utils.ThrottleTask;

/**
 * A throttled task of the MQTT client: the id names the kind of work (all tasks of one id go
 * through the same Throttle), the context is the one it runs in.
 */
public abstract class MqttMsgThrottleTask extends ThrottleTask {
    protected final String id;
    protected final Context context;

    public MqttMsgThrottleTask(String id, Context context) {
        this.id = id;
        this.context = context;
    }
}
