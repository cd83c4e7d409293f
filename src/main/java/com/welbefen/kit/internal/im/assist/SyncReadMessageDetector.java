/*
 * Reads the pending revoke pool from the preferences as a JSON array and checks each record
 * against the current identity's network and stored messages. Each record whose message is found
 * is applied through revoke, which picks the body text and writes it back with the database
 * helper. The pool is then rewritten with only the records still waiting. The handling method is
 * synchronized on the singleton, so two passes never read and rewrite the pool at once.
 */
package com.welbefen.kit.internal.im.assist;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;

/**
 * Applies the revokes that came before their message was stored. The revoke push keeps such a
 * record (message_id, conversation_id, network_id, revoker_id) in the pending pool of the
 * preferences; once the message is stored for the current identity, the message is revoked
 * with the revoke push's texts and the record leaves the pool.
 */
public class SyncReadMessageDetector {

    private static SyncReadMessageDetector instance;

    /**
     * Lazily creates the one instance; synchronized so that concurrent first calls share it.
     */
    public static synchronized SyncReadMessageDetector getIntance() {
        if (instance == null) {
            instance = new SyncReadMessageDetector();
        }
        return instance;
    }

    /** The records of other networks, and of messages still not stored, stay pending. */
    public synchronized void handleLocalStoreRevokeMsg(Context context) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // Without a current identity there is no network or identity id to match records against,
        // so the pool is left untouched.
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        MXSharePreferenceUtils spu = new MXSharePreferenceUtils(context);
        String pool = spu.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE);
        // An absent or empty pool has nothing pending, and nothing is written back.
        if (TextUtils.isEmpty(pool)) {
            return;
        }
        UserIdentity identity = account.getCurrentIdentity();
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        JSONArray records = JSONArray.parseArray(pool);
        JSONArray pending = new JSONArray();
        // A record is dropped from the pool once its message is found, whether or not a revoke was
        // applied. For example, a pool of three records (one of another network, one stored, one
        // not yet stored) is saved back with two.
        for (int i = 0; i < records.size(); i++) {
            JSONObject json = records.getJSONObject(i);
            if (json.getIntValue("network_id") != identity.getNetwork_id()) {
                pending.add(json);
                continue;
            }
            ConversationMessage message = helper.queryMessageByID(json.getString("message_id"), identity.getId());
            if (message == null) {
                pending.add(json);
                continue;
            }
            // A message already revoked is not rewritten, but its record still leaves the pool.
            if (!"revoked_message".equals(message.getMessage_type())) {
                revoke(context, helper, message, json.getIntValue("revoker_id"), identity.getId());
            }
        }
        // Saving an empty string when nothing is pending clears the pool, so the next call returns
        // early.
        spu.saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE,
                pending.isEmpty() ? "" : pending.toJSONString());
    }

    /** The texts are those of the revoke push: by me, by the group's creator, by the revoker. */
    private void revoke(Context context, DBStoreHelper helper, ConversationMessage message, int revokerID, int identityID) {
        // The type is set before the body so that the single update stores both.
        message.setMessage_type("revoked_message");
        Conversation conversation = helper.queryConversationByID(message.getConversation_id(), identityID);
        // With revoker 5 and identity 5, the by-me label is used. If creator 7 revokes sender 9's
        // message, the admin text names 7 and then 9. Any other case uses the revoker's name.
        if (identityID == revokerID) {
            message.setBody_text(context.getString(R.string.mx_conversation_message_revoke_label_by_me)
                    + context.getString(R.string.mx_conversation_message_revoke_label));
        } else if (conversation != null && conversation.getCreator_id() != message.getSender_id()
                && conversation.getCreator_id() == revokerID) {
            message.setBody_text(String.format(context.getString(R.string.mx_conversation_message_revoke_by_admin_label),
                    getRevokeName(context, conversation.getCreator_id()), getRevokeName(context, message.getSender_id())));
        } else {
            message.setBody_text(getRevokeName(context, revokerID)
                    + context.getString(R.string.mx_conversation_message_revoke_label));
        }
        helper.updateMessageToRevoke(message);
    }

    private String getRevokeName(Context context, int userID) {
        // A person the cache cannot find gives an empty name, so the text is still built.
        CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, userID);
        return cachePerson == null ? "" : cachePerson.getName();
    }
}
