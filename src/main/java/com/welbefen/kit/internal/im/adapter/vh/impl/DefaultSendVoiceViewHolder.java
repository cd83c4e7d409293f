/*
 * Shows a sent voice message through a VoiceRow in the voice layout, inflated with true for the
 * send side, then calls the inherited row parts.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

import java.util.List;

/**
 * Binds a sent voice message as a VoiceRow.
 */
public final class DefaultSendVoiceViewHolder extends SendVoiceViewHolder {
    private VoiceRow voice;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, true, R.layout.mx_conversation_content_voice);
        voice = new VoiceRow(view);
        return view;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        // This holder passes false and the received holder passes true; the row also gets the
        // inherited playVoiceEngine and this position.
        voice.bind(messages.get(position), false, playVoiceEngine, position);
        bindRow(context, position, messages, isMulSelectedOpen);
    }
}
