package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.Conversation;

/**
 * The chat as the kit shows it to the app (and to pages): conversations as plain data.
 */
public class ChatService {
    private static ChatService instance;

    public static synchronized ChatService getInstance() {
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }

    /** The conversation as the app sees it: its id, name, members and whether it is a group's. */
    public JSONObject convertMXConversation(Context context, Conversation conversation) {
        JSONObject json = new JSONObject();
        json.put("id", conversation.getConversation_id());
        String name = conversation.getConversation_name();
        if (TextUtils.isEmpty(name)) {
            name = conversation.convertInterlocutor_user_name(context);
        }
        json.put("name", name);
        json.put("user_ids", conversation.getInterlocutor_user_ids());
        json.put("multi_user", "true".equals(conversation.getMulti_user()));
        json.put("avatar_url", conversation.getAvatar_url());
        return json;
    }
}
