package com.welbefen.kit.core.concurrent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.assist.ConversationMessageHelper;

/**
 * The handling of one pushed chat message on the message thread pool: messages waiting there run
 * in the order of their sequence number ("seq" of the message's "data"), oldest first.
 */
public abstract class MessagePriorityTask implements Runnable, Comparable<MessagePriorityTask> {
    private final JSONObject jsonObject;

    public MessagePriorityTask(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    private int getSeq() {
        JSONObject data = jsonObject.getJSONObject("data");
        return data == null ? 0 : data.getIntValue("seq");
    }

    @Override
    public int compareTo(MessagePriorityTask other) {
        return Integer.compare(getSeq(), other.getSeq());
    }

    /**
     * The message the push carries ("data"; its id is "id"), for the signed-in user's identity in its network
     * ("network_id"); null when there is no data, nobody is signed in or the user has no identity
     * there.
     */
    public ConversationMessage getConversationMessage() {
        JSONObject data = jsonObject.getJSONObject("data");
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (data == null || account == null) {
            return null;
        }
        String identity = account.getNetworkIdentifyMap().get(String.valueOf(data.getIntValue("network_id")));
        if (identity == null) {
            return null;
        }
        return ConversationMessageHelper.getInstance().parseMessage(data, account, Integer.parseInt(identity));
    }
}
