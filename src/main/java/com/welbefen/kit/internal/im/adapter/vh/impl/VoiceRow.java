package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

/**
 * A voice message's row, as the sent and received holders show it: its length, whether it plays
 * and (markUnread) a mark while nobody has heard it; a tap plays it (through the conversation's
 * voice engine), a tap while it plays stops it.
 */
final class VoiceRow {
    private final View clickArea;
    private final TextView duration;
    private final TextView state;
    private final View unread;

    VoiceRow(View view) {
        clickArea = view.findViewById(R.id.voice_click_area);
        duration = (TextView) view.findViewById(R.id.voice_duration);
        state = (TextView) view.findViewById(R.id.voice_state);
        unread = view.findViewById(R.id.voice_unread);
    }

    void bind(ConversationMessage message, boolean markUnread, final PlayVoiceEngine engine, final int position) {
        duration.setText(message.getDuration() + "''");
        boolean playing = AudioMediaManager.getInstance().isPlaying()
                && AudioMediaManager.getInstance().getMessageId() == message.getMessage_id();
        state.setText(playing ? R.string.mx_voice_playing : R.string.mx_voice_play);
        unread.setVisibility(markUnread && message.isNewVoiceMessage() ? View.VISIBLE : View.GONE);
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.playVoice(position);
            }
        });
    }
}
