package com.welbefen.kit.ui.chat;

import android.content.Context;

import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat's settings and hooks for the app.
 */
public class ChatManager {

    /**
     * The id of the conversation that carries the personal dynamics (the circle's), which the
     * unread totals leave out: the app's setting "mx_personal_dynamic_cid", -1 (none) when unset.
     */
    public static int getPersonalDynamicCid(Context context) {
        return ResourceUtil.getConfInt(context, "mx_personal_dynamic_cid", -1);
    }

    private final List<MXChatPlugin> chatPlugins = new ArrayList<MXChatPlugin>();
    private int networkID;

    public void addChatPlugin(MXChatPlugin plugin) {
        chatPlugins.add(plugin);
    }

    /** The chat's panel follows the network (organisation) the user works in. */
    public void switchNetwork(int networkID) {
        this.networkID = networkID;
    }

    /** The type of a chat message, as the notify listeners are asked about it. */
    public static final int NOTIFY_MESSAGE_TYPE_CHAT = 0;

    /** Decides whether the kit itself announces an arriving message (not, when a vendor's push service does). */
    public interface OnNotifyMessageArriveListener {
        boolean isNotifyMessageValid(Context context, int message_type);
    }

    private final List<OnNotifyMessageArriveListener> notifyMessageArriveListeners = new CopyOnWriteArrayList<OnNotifyMessageArriveListener>();

    public void addNotifyMessageArriveListener(OnNotifyMessageArriveListener listener) {
        notifyMessageArriveListeners.add(listener);
    }

    /** Whether every listener lets the kit announce a message of the type. */
    public boolean isNotifyMessageValid(Context context, int messageType) {
        for (OnNotifyMessageArriveListener listener : notifyMessageArriveListeners) {
            if (!listener.isNotifyMessageValid(context, messageType)) {
                return false;
            }
        }
        return true;
    }
}
