/*
 * Applies pushed revoke_message signals to stored conversation messages. Each entry of the data
 * array names a message, conversation, network and revoker; the handler resolves the current
 * user's identity on that network, rewrites the stored message as revoked_message with a label
 * naming who revoked it, cancels a secret chat timer, updates the open chat and the conversation's
 * last message, and refreshes the chat list once at the end. Revokes for messages not yet stored
 * go into an early-revoke history, which ConversationMessageHandler consults when the message
 * arrives, and into a pending pool in shared preferences.
 */
package com.welbefen.kit.internal.core.push.handle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.push.PushDataReceiver;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerQueue;
import com.welbefen.kit.internal.im.util.ConversationMessageHistoryUtil;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

public class RevokeConversationMessageHandler implements PushDataHandler {
    
    @Override
    public boolean handleMessage (Context context,
            JSONObject jsonObject,PushDataReceiver.PushDataHandleListener listener) {
        // Processing is synchronous, so onFinish runs after every entry has been applied.
        String type = jsonObject.getString("type");
        if (!getMessageType().equals(type)) {
            return false;
        }
        JSONArray array = jsonObject.getJSONArray("data");
        
        handleMessage(context, array);
        listener.onFinish();
        return true;
        
    }
    
    /**
     * A null array or no current user returns without changes; entries are handled independently
     * and a skipped entry does not stop the loop.
     */
    public void handleMessage (Context context, JSONArray array) {
        if (null == array) {
            return;
        }
        UserAccount account = MXCacheManager.getInstance()
                                            .getCurrentUser();
        if (null == account) {
            return;
        }
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        boolean needRefresh = false;
        for (int i = 0; i < array.size(); i++) {
            JSONObject json = array.getJSONObject(i);
            int msgId = json.getIntValue("message_id");
            int conversationId = json.getIntValue("conversation_id");
            int network_id = json.getIntValue("network_id");
            int revoker_id = json.getIntValue("revoker_id");
            
            // getIntValue yields 0 for a missing field, so any absent or non-positive id makes the
            // entry skipped.
            if (msgId < 1 || conversationId < 1 || network_id < 1 ||
                    revoker_id < 1) {
                continue;
            }
            
            // The user's identity id on this network; the revoke signal history, the message and
            // conversation lookups and the by-me test are all keyed by it, and an entry with no
            // identity is skipped.
            String matchIdentify = account.getNetworkIdentifyMap()
                                          .get(String.valueOf(network_id));
            
            if (null == matchIdentify || "".equals(matchIdentify)) {
                continue;
            }

            //check is received revoked notify
            if (ConversationMessageHistoryUtil.getInstace()
                                              .checkRevokedSignalHistory(msgId,
                                                      Integer.parseInt(matchIdentify))) {
                // A signal already applied for this message and identity is skipped, so a repeated
                // push changes nothing.
                continue;
            }

            //look up the message locally
            ConversationMessage message = helper.queryMessageByID(String.valueOf(msgId),
                    Integer.parseInt(matchIdentify));
            
            //message not stored yet, keep the revoke signal for later
            if (null == message) {
                // No revoked-signal history is written on this path, so a repeat of the same
                // signal is stored again.
                ConversationMessageHistoryUtil.getInstace()
                                              .addEarlyRevokedMessageHistory(msgId,
                                                      json.toJSONString());

                // Added after the early-revoke history was saved, so only the pooled copy carries
                // local_store_time.
                json.put("local_store_time", System.currentTimeMillis());

                MXSharePreferenceUtils spu = new MXSharePreferenceUtils(context);
                String noHandlePool = spu.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE,
                        "");
                
                // The pool is a JSON array string in shared preferences; an empty value starts a
                // new array, and each unmatched signal is appended and the whole array saved back.
                JSONArray noSyncPool=null;
                if (TextUtils.isEmpty(noHandlePool)) {
                    noSyncPool=new JSONArray();

                }else {
                    noSyncPool = JSONArray.parseArray(noHandlePool);
                }
                noSyncPool.add(json);
                spu.saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE,
                        noSyncPool.toJSONString());
                
                MXLog.log("mxmessage",
                        "[RevokeConversationMessageHandler] reveive revoke msg, but no this message "
                                + noSyncPool.toJSONString());
                continue;
            }
            
            // check message is already revoked
            if (message.getMessage_type()
                       .equals("revoked_message")) {
                // A message already marked revoked is left as is, and no signal history is written
                // for it.
                continue;
            }
            
            message.setMessage_type("revoked_message");

            Conversation targetConversation = helper.queryConversationByID(message.getConversation_id(),
                    message.getCurrent_user_id());

            // Example: identity "42" and revoker_id 42 give the by-me label; a revoker who created
            // the conversation but did not send the message gets the admin label filled with the
            // creator's then the sender's name; any other revoker's name is put before the revoke
            // label.
            if (Integer.parseInt(matchIdentify) == revoker_id) {
                //By me
                
                message.setBody_text(context.getString(R.string.mx_conversation_message_revoke_label_by_me) +
                        context.getString(R.string.mx_conversation_message_revoke_label));
            }
            else {
                
                if (targetConversation != null && targetConversation.getCreator_id() != message.getSender_id() &&
                        targetConversation.getCreator_id() == revoker_id) {
                    message.setBody_text(String.format(
                            context.getString(R.string.mx_conversation_message_revoke_by_admin_label),
                            getRevokeName(context, targetConversation.getCreator_id()),
                            getRevokeName(context, message.getSender_id())));
                    
                }
                else {
                    message.setBody_text(getRevokeName(context, revoker_id) +
                            context.getString(R.string.mx_conversation_message_revoke_label));
                    
                }
            }
            // Saves the new type and body text before any UI is told about the change.
            helper.updateMessageToRevoke(message);
            
            // For a secret chat message, the timer task kept under this message id is cancelled.
            if (message.isSecretChat()) {

                //cancel timer task
                SecretChatTimerQueue.getInstance()
                                    .cancelTimer(msgId);
                
            }
            // Only a conversation stored for this identity triggers the UI updates below and the
            // list refresh after the loop.
            if (null != helper.queryConversationByID(conversationId,
                    Integer.parseInt(matchIdentify))) {
                needRefresh = true;
                int currentConverstationID = MXContext.getInstance()
                                                      .getCurrentConversationID();
                // When the revoked message belongs to the conversation currently open (and the
                // current id is not -999), the cached copy is replaced and a refresh broadcast
                // carrying revoke_msg_id is sent, limited to holders of the app signature
                // permission.
                if (currentConverstationID != -999 &&
                        conversationId == currentConverstationID) {
                    
                    ConversationMessage targetMsg = new ConversationMessage();
                    targetMsg.setMessage_id(msgId);
                    ConversationMessageCache cache = ConversationMessageCache.getInstance();
                    cache.replaceConversationMessage(message, message);
                    Intent mIntent = new Intent(
                            "com.welbefen.action.message.refresh");
                    mIntent.putExtra("revoke_msg_id", message.getMessage_id());
                    context.sendBroadcast(mIntent, MXKit.getInstance()
                                                        .getAppSignaturePermission());
                    
                    
                }
                // The revoked message may have been the last one, so the conversation's last
                // message is reloaded and written back.
                ConversationMessage lastMessage = helper.queryLastMessageByConversation(conversationId,
                        Integer.parseInt(matchIdentify));
                if (null != lastMessage) {
                    helper.updateConversationLastMessage(lastMessage,
                            conversationId, Integer.parseInt(matchIdentify));
                }
            }
            
            // Written last so a later identical signal is skipped by the check above.
            ConversationMessageHistoryUtil.getInstace()
                                          .addRevokedSignalHistory(msgId,
                                                  Integer.parseInt(matchIdentify));

        }
        
        // The refresh happens once for the whole array, and only when at least one stored
        // conversation was touched.
        if (needRefresh) {
            refreshConversation(context);
        }
        
    }
    
    /**
     * Returns an empty string for a person missing from the cache.
     */
    private String getRevokeName (Context context, int userID) {
        CachePerson cachePerson = MXPersonCacheHolder.getInstance()
                                                     .getCachePersonByID(context,
                                                             userID);
        if (null == cachePerson) {
            return "";
        }
        return cachePerson.getName();
    }
    
    /**
     * Builds a chat notification from the message body; the title is the conversation name or,
     * failing that, the interlocutor's name, which is derived and saved first when empty.
     */
    private void sendRevokedMessageNotification (Context context,
            Conversation conversation, ConversationMessage message) {
        if (null == message || "".equals(message)) {
            return;
        }
        String notification = message.getBody_text();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setContent(notification);
        chatMessage.setId(message.getMessage_id());
        chatMessage.setChatID(message.getConversation_id());
        if (conversation.getConversation_name() != null &&
                !conversation.getConversation_name()
                             .equals("")) {
            chatMessage.setName(conversation.getConversation_name());
        }
        else {
            if (conversation.getInterlocutor_user_name() == null ||
                    "".equals(conversation.getInterlocutor_user_name())) {
                conversation.convertInterlocutor_user_name(context);
                DBStoreHelper.getInstance(context)
                             .updateConversationInterlocutorUserName(conversation);
                
            }
            chatMessage.setName(conversation.getInterlocutor_user_name());
        }
        ChatController.getInstance()
                      .onChatNotify(context, chatMessage, true);
    }
    
    /**
     * Marks conversations for refresh, reloads the chat list and dispatches the unseen count with
     * false.
     */
    private void refreshConversation (Context context) {
        MXContext.getInstance()
                 .saveConversationRefreshMark();
        ChatController.getInstance()
                      .refreshChatList(context);
        WBSysUtils.sendDispatchUnseen(context, false);
    }
    
    /**
     * Compared with the payload's type field in handleMessage.
     */
    @Override
    public String getMessageType () {
        return "revoke_message";
    }
    
}
