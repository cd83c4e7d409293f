package com.welbefen.kit.internal.common.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

/**
 * Reads the kit server's conversations, categories, messages and users. Their JSON names the
 * fields as the beans do (a message as a push carries it); the signed-in identity becomes their
 * current user.
 */
public class ConversationParser {

    public Conversation parseConversation(Context context, JSONObject json) {
        Conversation conversation = json.toJavaObject(Conversation.class);
        conversation.setCurrent_user_id(currentUserID());
        conversation.convertGraphInfo();
        return conversation;
    }

    public ConversationCatalog parseConversationCatalog(JSONObject json) {
        ConversationCatalog catalog = new ConversationCatalog();
        catalog.setId(json.getString("id"));
        catalog.setName(json.getString("name"));
        if (json.containsKey("notify")) {
            catalog.setNotify(json.getBooleanValue("notify"));
        }
        return catalog;
    }

    /** The message, or null for JSON that holds none (no message id). */
    public ConversationMessage parseMessage(JSONObject json) {
        if (json == null || json.getIntValue("message_id") == 0) {
            return null;
        }
        ConversationMessage message = json.toJavaObject(ConversationMessage.class);
        message.setCurrent_user_id(currentUserID());
        message.convertArticleList();
        message.convertShareGraph();
        message.convertPluginInfo();
        return message;
    }

    /** A user as the person cache keeps people. */
    public CachePerson parsePerson(JSONObject json) {
        CachePerson person = new CachePerson();
        person.setPersonID(json.getIntValue("id"));
        person.setName(json.getString("name"));
        person.setLogin_name(json.getString("login_name"));
        person.setAvatar_url(json.getString("avatar_url"));
        person.setPinyin(json.getString("pinyin"));
        person.setShort_pinyin(json.getString("short_pinyin"));
        return person;
    }

    private static int currentUserID() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        return account == null || account.getCurrentIdentity() == null ? 0 : account.getCurrentIdentity().getId();
    }
}
