package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;

/**
 * The chat's work that is not a screen's: new messages made on this device, the conversations'
 * last messages and drafts.
 */
public class ChatController {
    private static ChatController instance;

    public static synchronized ChatController getInstance() {
        if (instance == null) {
            instance = new ChatController();
        }
        return instance;
    }

    /** A plug-in message this user sends to the conversation now (its body the plug-in's JSON), still to be sent. */
    public ConversationMessage createNewPluginMessage(String json, int conversationID, int currentUserID) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("plugin_message");
        message.setBody_text(json);
        message.setConversation_id(conversationID);
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        message.setLocal_id(WBSysUtils.getConversationMsgLocalId(15));
        message.convertPluginInfo();
        return message;
    }

    /** The conversation's last message is its newest stored one again. */
    public void updateConversationLastMessageByConversationID(Context context, int conversationID, int currentUserID) {
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        ConversationMessage last = helper.queryLastMessageByConversation(conversationID, currentUserID);
        if (last != null) {
            helper.updateConversationLastMessage(last, conversationID, currentUserID);
        }
    }

    /**
     * Puts the text (that of a message the user revoked) back into the draft of the conversation
     * on screen, to be edited and sent again.
     */
    public void addConversationEditContent(Context context, String content) {
        int conversationID = MXContext.getInstance().getCurrentConversationID();
        if (conversationID == MXContext.NO_CONVERSATION) {
            return;
        }
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        Conversation conversation = helper.queryConversationByID(conversationID);
        if (conversation != null) {
            String draft = conversation.getDraftText() == null ? "" : conversation.getDraftText();
            conversation.setDraftText(draft + content);
            helper.updateConversationDraftText(conversation);
        }
    }
}
