package com.welbefen.kit.internal.im.assist;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpClient;
import com.welbefen.kit.internal.core.push.MessageRepairer;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Takes a conversation message in: stores it in the user's conversation database, moves its
 * conversation up the list with the message as its summary, and announces a message from someone
 * else.
 */
public class ConversationMessageHelper {
    private static ConversationMessageHelper instance;

    public static synchronized ConversationMessageHelper getInstance() {
        if (instance == null) {
            instance = new ConversationMessageHelper();
        }
        return instance;
    }

    /**
     * Stores the message of the signed-in user (its current_user_id is the user's identity) and
     * updates its conversation: the conversation given, else the stored one, else the server's
     * (read and stored). localId names the message on screen (one being sent) that this one
     * replaces; null for a received message. isSend: the user sent it, so it counts as read and is
     * not announced (the same for one the user sent from another device). A message stored before
     * is left as it is. The callback, when given, gets the message once stored. Runs the database
     * and server work on the calling thread.
     */
    public void handleConversationMsg(Context context, Conversation conversation, String localId,
                                      WBViewCallBack callBack, ConversationMessage message, boolean isSend) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || message == null) {
            return;
        }
        int me = message.getCurrent_user_id();
        int conversationId = message.getConversation_id();
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        if (conversation == null) {
            conversation = helper.queryConversationByID(conversationId, me);
        }
        if (conversation == null) {
            conversation = loadConversation(context, message);
            helper.updateConversation(conversation, true);
        }

        // The repairer compares the new seq with the last one stored, so it goes first.
        MessageRepairer.getInstance().onNewMessage(context, message);
        boolean stored;
        if (!TextUtils.isEmpty(localId)) {
            message.setLocal_id(localId);
            stored = helper.updateMessageByLocalId(message, me) > 0;
        } else {
            stored = helper.insertMessageList(Collections.singletonList(message), user.getAccount_id(), true) >= 0;
        }
        if (!stored) {
            MXLog.log("mxpush", "[ConversationMessageHelper] message {} is stored already", message.getMessage_id());
            return;
        }

        boolean mine = isSend || message.getSender_id() == me;
        boolean open = MXContext.getInstance().getCurrentConversationID() == conversationId;
        helper.updateConversationLastMessage(message, conversationId, me);
        Conversation storedConversation = helper.queryConversationByID(conversationId, me);
        if (!mine && !open && storedConversation != null) {
            helper.updateConversationUnread(storedConversation, storedConversation.getUnread_messages_count() + 1);
        }
        MXContext.getInstance().saveConversationRefreshMark();
        ChatController.getInstance().refreshChatList(context);
        WBSysUtils.sendDispatchUnseen(context, false);

        if (!mine && !open && conversation.isNotify() && !"revoked_message".equals(message.getMessage_type())) {
            announce(context, conversation, message);
        }
        if (callBack != null) {
            callBack.success(message);
        }
    }

    /**
     * Stores what a sync with the server brought (JSON arrays, either may be null): the
     * conversations not stored yet, and the messages not stored yet, which become their
     * conversations' summaries and, when someone else sent them, unread; notify announces them.
     * The message repairer is told of them. Runs on the calling thread.
     */
    public void handleSyncedMessages(Context context, UserAccount user, JSONArray conversations, JSONArray messages, boolean notify) {
        if ((conversations == null || conversations.isEmpty()) && (messages == null || messages.isEmpty())) {
            return;
        }
        int me = user.getCurrentIdentity().getId();
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        if (conversations != null) {
            for (int i = 0; i < conversations.size(); i++) {
                Conversation conversation = conversations.getJSONObject(i).toJavaObject(Conversation.class);
                conversation.setCurrent_user_id(me);
                if (helper.queryConversationByID(conversation.getConversation_id(), me) == null) {
                    helper.updateConversation(conversation, true);
                }
            }
        }
        List<ConversationMessage> stored = new ArrayList<ConversationMessage>();
        Map<Integer, Integer> unread = new HashMap<Integer, Integer>();
        for (int i = 0; messages != null && i < messages.size(); i++) {
            ConversationMessage message = parseMessage(messages.getJSONObject(i), user, me);
            if (helper.insertMessageList(Collections.singletonList(message), user.getAccount_id(), true) < 0) {
                continue;
            }
            stored.add(message);
            Integer count = unread.get(message.getConversation_id());
            unread.put(message.getConversation_id(), (count == null ? 0 : count) + (message.getSender_id() == me ? 0 : 1));
        }
        if (stored.isEmpty()) {
            return;
        }
        helper.removeMissingMessageSeqs(user.getAccount_id(), stored);
        MessageRepairer.getInstance().onNewMessageRecovered(context, stored);
        for (Map.Entry<Integer, Integer> entry : unread.entrySet()) {
            Conversation conversation = helper.queryConversationByID(entry.getKey(), me);
            if (conversation == null) {
                continue;
            }
            helper.updateConversationLastMessage(helper.queryLastMessageByConversation(entry.getKey(), me), entry.getKey(), me);
            helper.updateConversationUnread(conversation, conversation.getUnread_messages_count() + entry.getValue());
        }
        MXContext.getInstance().saveConversationRefreshMark();
        ChatController.getInstance().refreshChatList(context);
        WBSysUtils.sendDispatchUnseen(context, false);
        if (notify) {
            for (ConversationMessage message : stored) {
                Conversation conversation = helper.queryConversationByID(message.getConversation_id(), me);
                if (conversation != null && conversation.isNotify() && message.getSender_id() != me) {
                    announce(context, conversation, message);
                }
            }
        }
    }

    /** The message the server describes (its id is "id"), for the user's identity. */
    public ConversationMessage parseMessage(JSONObject json, UserAccount user, int currentUserId) {
        JSONObject fields = new JSONObject(json);
        fields.put("message_id", fields.remove("id"));
        ConversationMessage message = fields.toJavaObject(ConversationMessage.class);
        message.setCurrent_user_id(currentUserId);
        message.setAccount_id(user.getAccount_id());
        return message;
    }

    /** The message as the app announces it: the conversation's name and the message's text. */
    public ChatMessage toChatMessage(Context context, Conversation conversation, ConversationMessage message) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(message.getMessage_id());
        chatMessage.setChatID(message.getConversation_id());
        String name = conversation.getConversation_name();
        if (TextUtils.isEmpty(name)) {
            name = conversation.getInterlocutor_user_name();
        }
        if (TextUtils.isEmpty(name)) {
            name = conversation.convertInterlocutor_user_name(context);
        }
        chatMessage.setName(name);
        String text = message.getBody_text();
        chatMessage.setContent(text == null ? "" : text.replaceAll("\\<.*?>", ""));
        try {
            chatMessage.setCreatedTime(Long.parseLong(message.getCreated_at()));
        } catch (NumberFormatException e) {
            chatMessage.setCreatedTime(System.currentTimeMillis());
        }
        return chatMessage;
    }

    /**
     * The message's conversation as the server has it; when the server cannot be asked, one with
     * the sender as the other person.
     */
    private Conversation loadConversation(Context context, ConversationMessage message) {
        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.GET);
        request.setWbinterface(MXInterface.CONVERSATION);
        request.setHttpUrl(String.format(Locale.ROOT, MXInterface.CONVERSATION.getFormatFace(), message.getConversation_id()));
        request.setSilent(true);
        Conversation conversation = null;
        try {
            Object reply = new MXHttpClient().request(context, request);
            if (reply instanceof JSONObject) {
                conversation = ((JSONObject) reply).toJavaObject(Conversation.class);
            }
        } catch (Exception e) {
            MXLog.e("mxpush", e);
        }
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setConversation_id(message.getConversation_id());
            conversation.setInterlocutor_user_ids(String.valueOf(message.getSender_id()));
            conversation.setMulti_user("false");
        }
        conversation.setCurrent_user_id(message.getCurrent_user_id());
        conversation.setUpdate_at(message.getCreated_at());
        return conversation;
    }

    /**
     * Announces the message once the person cache knows the conversation's people: those it does
     * not know yet are asked of the server first (then the announcing is on the main thread).
     */
    private void announce(final Context context, final Conversation conversation, final ConversationMessage message) {
        new ConversationService().loadUnknownUsers(context, conversation.getInterlocutor_user_ids(), new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                ChatController.getInstance().onChatNotify(context, toChatMessage(context, conversation, message), false);
            }
        });
    }
}
