package com.welbefen.kit.internal.core.push.handle;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.core.push.PushDataReceiver;

/**
 * Handles the push messages of one type.
 */
public interface PushDataHandler {

    /**
     * False when the message is not of this handler's type; else true, and the listener is told
     * once it is handled.
     */
    boolean handleMessage(Context context, JSONObject jsonObject, PushDataReceiver.PushDataHandleListener listener);

    /** The type ("type") of the messages it handles. */
    String getMessageType();
}
