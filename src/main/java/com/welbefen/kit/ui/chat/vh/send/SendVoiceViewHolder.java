package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

import java.util.List;

/**
 * The row of a sent voice message; the chat message interceptor gives the conversation its
 * holder of this kind.
 */
public abstract class SendVoiceViewHolder extends BaseViewHolder {

    /** The conversation's voice engine, which plays the row's voice. */
    protected PlayVoiceEngine playVoiceEngine;

    public void setPlayVoiceEngine(PlayVoiceEngine playVoiceEngine) {
        this.playVoiceEngine = playVoiceEngine;
    }

    /** Binds messages[position]; isMulSelectedOpen shows the forward check boxes. */
    public abstract void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen);
}
