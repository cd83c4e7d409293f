package com.welbefen.kit.ui.chat;

import android.content.Context;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's settings and hooks for the app: the plug-ins of the chat's panel, in the order they
 * were added.
 */
public class ChatManager {

    private final List<MXChatPlugin> chatPlugins = new ArrayList<MXChatPlugin>();
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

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

    public List<MXChatPlugin> getChatPlugins() {
        return chatPlugins;
    }

    /**
     * Whether the user may download the chat's files: the app's setting "mx_file_download_enable",
     * on when unset.
     */
    public boolean isFileDownloadEnabled() {
        return ResourceUtil.getConfBoolean(ContextProvider.getContext(), "mx_file_download_enable", true);
    }

    /** The chat screen showing now hears of a switch of network through this listener. */
    public void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    public void switchNetwork(int networkID) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkID);
        }
    }

    private OnArticleMessageClickLstener onArticleMessageClickLstener;

    /** The app's own handling of a touched article (url, app url, conversation id): true when it took it. */
    public interface OnArticleMessageClickLstener {
        boolean onClick(String url, String appUrl, String conversationId);
    }

    public OnArticleMessageClickLstener getOnArticleMessageClickLstener() {
        return onArticleMessageClickLstener;
    }

    public void setOnArticleMessageClickLstener(OnArticleMessageClickLstener listener) {
        onArticleMessageClickLstener = listener;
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
