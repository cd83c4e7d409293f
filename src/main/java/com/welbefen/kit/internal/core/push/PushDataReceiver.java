package com.welbefen.kit.internal.core.push;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.core.push.handle.ConversationMessageHandler;
import com.welbefen.kit.internal.core.push.handle.PushDataHandler;
import com.welbefen.kit.internal.core.push.handle.RevokeConversationMessageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a push message to the handler of its type ("type"): chat messages and their revokes.
 */
public class PushDataReceiver {

    /** Told once the message is handled (or dropped), so it is not handled again. */
    public interface PushDataHandleListener {
        void onFinish();
    }

    private final List<PushDataHandler> handlers = new ArrayList<PushDataHandler>();

    public PushDataReceiver() {
        handlers.add(new ConversationMessageHandler());
        handlers.add(new RevokeConversationMessageHandler());
    }

    /** A message of a type no handler takes is dropped. */
    public void onReceive(Context context, JSONObject jsonObject, PushDataHandleListener listener) {
        for (PushDataHandler handler : handlers) {
            if (handler.handleMessage(context, jsonObject, listener)) {
                return;
            }
        }
        listener.onFinish();
    }
}
