/*
 * Handles pushed private_message payloads: after the type check it moves to the global message
 * thread pool, makes sure the current user has an identity for the message's network, builds the
 * message, applies any revoke that arrived before it, drops duplicates and already revoked
 * messages, and passes the rest to the popup and conversation helpers. handleMessage returns at
 * once, and each return path inside the task calls listener.onFinish. Revoke labels follow the
 * same three rules as RevokeConversationMessageHandler, which records the early revokes this class
 * picks up.
 */
package com.welbefen.kit.internal.core.push.handle;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.MessagePriorityTask;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.push.PushDataReceiver;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.assist.ConversationMessageHelper;
import com.welbefen.kit.internal.im.assist.ConversationPopupMessageHelper;
import com.welbefen.kit.internal.im.util.ConversationMessageHistoryUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ConversationMessageHandler implements PushDataHandler {
    
    /**
     * Application context from the latest handleMessage call, read later by the background task
     * and its callbacks.
     */
    private Context mContext;
    
    @Override
    public boolean handleMessage (Context context,
            final JSONObject jsonObject,final PushDataReceiver.PushDataHandleListener listener) {
        mContext = context.getApplicationContext();
        
        final String type = jsonObject.getString("type");
        // false tells the caller this handler did not take the payload; a matching type with no
        // data still counts as handled.
        if (!getMessageType().equals(type)) {
            return false;
        }
        final JSONObject data = jsonObject.getJSONObject("data");
        
        if (null == data) {
            listener.onFinish();
            return true;
        }

        // Everything after the type and data checks runs on the thread pool, so true is returned
        // before the message is processed.
        ThreadPoolManager.getGlobalMessageThreadPool()
                         .execute(new MessagePriorityTask(jsonObject) {
            @Override
            public void run () {

                // check network status
                int networkID = data.getIntValue("network_id");
                UserAccount account = MXCacheManager.getInstance()
                                                    .getCurrentUser();
                // Without a current user, onFinish is still called so the listener is not left waiting.
                if (null == account) {
                    listener.onFinish();
                    return;
                }
                Map<String, String> map = account.getNetworkIdentifyMap();
                // The identity map has no entry for this network, so identities are fetched again
                // and the task blocks until the callback answers or 30 seconds pass; success and
                // failure both release the latch, and an interrupt just ends the wait.
                if (!map.containsKey(String.valueOf(networkID))) {
                    // reload the user's identities and wait for them
                    final CountDownLatch done = new CountDownLatch(1);
                    MXLog.log("mxpush",
                            "[ConversationMessageHandler]networkID not found!");
                    WBUserService userService = new WBUserService();
                    WBViewCallBack networkCallback = new WBViewCallBack(mContext) {

                        @Override
                        public void success (Object object) {
                            done.countDown();

                        }

                        @Override
                        public void failure (MXError error) {
                            done.countDown();
                        }
                    };
                    userService.getUserAllIdentify(networkCallback);
                    try {
                        done.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }

                }


                
                ConversationMessage message = getConversationMessage();
                
                if (null == message) {
                    listener.onFinish();
                    return;
                }
                // A revoke signal for this id arrived before the message; its saved JSON drives
                // the revoked text, and the type becomes revoked_message whenever that JSON is
                // non-empty, even if no identity matches and the body text stays unchanged.
                if (ConversationMessageHistoryUtil.getInstace()
                                                  .checkEarlyRevokedMessageHistory(message.getMessage_id())) {
                    String jsonStr = ConversationMessageHistoryUtil.getInstace()
                                                                   .getEarlyRevokedMessageHistory(message.getMessage_id());
                    MXLog.log("mxpush", "[PD] early revoked id is {}", jsonStr);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
                        int msgId = jsonObject.getIntValue("message_id");
                        int conversationId = jsonObject.getIntValue("conversation_id");
                        int network_id = jsonObject.getIntValue("network_id");
                        int revoker_id = jsonObject.getIntValue("revoker_id");
                        
                        // The user's identity on the push's network_id, not on the network_id
                        // saved in the revoke JSON, decides who counts as me.
                        String matchIdentify = map.get(String.valueOf(networkID));
                        
                        if (!TextUtils.isEmpty(matchIdentify)) {
                            DBStoreHelper helper = DBStoreHelper.getInstance(mContext);
                            Conversation targetConversation = helper.queryConversationByID(message.getConversation_id(),
                                    message.getCurrent_user_id());
                            
                            // Example: identity "42" and revoker_id 42 give the by-me label;
                            // otherwise, if the revoker created the conversation and is not the
                            // sender, the admin label is filled with the creator's then the
                            // sender's name; in any other case the revoker's name precedes the
                            // revoke label.
                            if (Integer.parseInt(matchIdentify) == revoker_id) {
                                message.setBody_text(mContext.getString(R.string.mx_conversation_message_revoke_label_by_me) +
                                        mContext.getString(R.string.mx_conversation_message_revoke_label));
                                
                            }
                            else {
                                if (targetConversation != null && targetConversation.getCreator_id() != message.getSender_id() &&
                                        targetConversation.getCreator_id() == revoker_id) {
                                    message.setBody_text(String.format(
                                            mContext.getString(R.string.mx_conversation_message_revoke_by_admin_label),
                                            getRevokeName(mContext, targetConversation.getCreator_id()),
                                            getRevokeName(mContext, message.getSender_id())));
                                    
                                }
                                else {
                                    message.setBody_text(getRevokeName(mContext, revoker_id) +
                                            mContext.getString(R.string.mx_conversation_message_revoke_label));
                                    
                                }
                            }
                        }
                        message.setMessage_type("revoked_message");
                    }
                }

                // The duplicate check runs after the revoke rewrite; a message already seen ends
                // here with onFinish.
                if (ConversationMessageHistoryUtil.getInstace()
                                                  .checkMessageHistory(message)) {
                    MXLog.log("mxpush", "[PD] dup msg id is {}",
                            message.getMessage_id());
                    listener.onFinish();
                    return;
                }

                // Recorded before the revoke-signal check, so a repeat push of a revoked message
                // is also caught as a duplicate.
                ConversationMessageHistoryUtil.getInstace()
                                              .addMessageHistory(message);
                
                // A revoke already applied to this message id for the current user means the
                // message is dropped instead of shown.
                if (ConversationMessageHistoryUtil.getInstace()
                                                  .checkRevokedSignalHistory(message.getMessage_id(),
                                                          message.getCurrent_user_id())) {
                    listener.onFinish();
                    return;
                    
                }

                // popup only adds a top banner; the message goes to handleConversationMsg either
                // way.
                boolean ispopup = data.getBooleanValue("popup");


                if (ispopup) {

                    // 顶部弹窗
                    ConversationPopupMessageHelper.getInstance()
                                                  .handleReceivedMessaage(mContext,
                                                          message, networkID);
                }
                ConversationMessageHelper.getInstance()
                                         .handleConversationMsg(mContext, null,
                                                 null, null, message, false);
                listener.onFinish();
            }
        });
        return true;
    }
    
    /**
     * Returns the cached person's name, or an empty string when the person is not cached, which
     * leaves the label without a name.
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
     * Compared with the payload's type field in handleMessage.
     */
    @Override
    public String getMessageType () {
        return "private_message";
    }
    
}
