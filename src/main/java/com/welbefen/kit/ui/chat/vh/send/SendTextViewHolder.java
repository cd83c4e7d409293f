package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;

import java.util.List;

/**
 * The row of a sent text message; the chat message interceptor gives the conversation its
 * holder of this kind.
 */
public abstract class SendTextViewHolder extends BaseViewHolder {

    /** Binds messages[position]; isMulSelectedOpen shows the forward check boxes. */
    public abstract void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen);
}
