package com.welbefen.kit.ui.chat;

import android.content.Context;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import android.app.Activity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;

/**
 * The chat's settings and hooks for the app: the plug-ins of the chat's panel, in the order they
 * were added.
 */
public class ChatManager {

    private final List<MXChatPlugin> chatPlugins = new ArrayList<MXChatPlugin>();

    /**
     * The id of the conversation that carries the personal dynamics (the circle's), which the
     * unread totals leave out: the app's setting "mx_personal_dynamic_cid", -1 (none) when unset.
     */
    public static int getPersonalDynamicCid(Context context) {
        return ResourceUtil.getConfInt(context, "mx_personal_dynamic_cid", -1);
    }

    public void addChatPlugin(MXChatPlugin plugin) {
        chatPlugins.add(plugin);
    }

    /**
     * Whether the user may download the chat's files: the app's setting "mx_file_download_enable",
     * on when unset.
     */
    public boolean isFileDownloadEnabled() {
        return ResourceUtil.getConfBoolean(ContextProvider.getContext(), "mx_file_download_enable", true);
    }

    /** No screen of the chat listens for a switch of network. */
    public void switchNetwork(int networkID) {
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

    /** Told when the user, after sharing into a conversation, stays in the app. */
    public interface ShareListener {
        void onSuccess();
    }

    /** The app sets none. */
    public ShareListener getShareListener() {
        return null;
    }

    /** What Back does on a screen of the main screen's tabs; the app sets none. */
    public interface HomeScreenBackListener {
        boolean onBack(Activity activity);
    }

    public HomeScreenBackListener getBackListener() {
        return null;
    }

    /** The app's own handling of a touched article (url, app url, conversation id): true when it took it. */
    public interface OnArticleMessageClickLstener {
        boolean onClick(String url, String appUrl, String conversationId);
    }

    /** The app sets none. */
    public OnArticleMessageClickLstener getOnArticleMessageClickLstener() {
        return null;
    }

    /**
     * The signed-in user's conversation of personal dynamics (getPersonalDynamicCid) as the
     * device holds it, or a new one of that id when it holds none yet.
     */
    public Conversation getPersonalDynamicConversation(Context context) {
        int cid = getPersonalDynamicCid(context);
        int userId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        Conversation conversation = DBStoreHelper.getInstance(context).queryConversationByID(cid, userId);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setConversation_id(cid);
            conversation.setCurrent_user_id(userId);
        }
        return conversation;
    }
}
