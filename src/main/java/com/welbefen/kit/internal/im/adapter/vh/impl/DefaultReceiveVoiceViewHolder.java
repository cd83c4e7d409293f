/*
 * Shows a received voice message through a VoiceRow in the voice layout, then calls the inherited
 * row parts.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;

import java.util.List;

/**
 * Binds a received voice message as a VoiceRow, with a mark while nobody has heard it.
 */
public final class DefaultReceiveVoiceViewHolder extends ReceiveVoiceViewHolder {
    private VoiceRow voice;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, false, R.layout.mx_conversation_content_voice);
        voice = new VoiceRow(view);
        return view;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        // The received holder passes true here and the send holder passes false; the inherited
        // playVoiceEngine and the position are passed along with the message.
        voice.bind(messages.get(position), true, playVoiceEngine, position);
        bindRow(context, position, messages, isMulSelectedOpen);
    }
}
