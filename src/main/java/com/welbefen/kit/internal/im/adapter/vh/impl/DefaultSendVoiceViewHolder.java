package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

import java.util.List;

/**
 * Binds a sent voice message: its length and whether it plays; a tap
 * plays it (through the conversation's voice engine), a tap while it plays stops it.
 */
public final class DefaultSendVoiceViewHolder extends SendVoiceViewHolder {
    private View clickArea;
    private TextView duration;
    private TextView state;
    private View unread;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, true, R.layout.mx_conversation_content_voice);
        clickArea = view.findViewById(R.id.voice_click_area);
        duration = (TextView) view.findViewById(R.id.voice_duration);
        state = (TextView) view.findViewById(R.id.voice_state);
        unread = view.findViewById(R.id.voice_unread);
        return view;
    }

    @Override
    public void init(Context context, final int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        ConversationMessage message = messages.get(position);
        duration.setText(message.getDuration() + "''");
        boolean playing = AudioMediaManager.getInstance().isPlaying()
                && AudioMediaManager.getInstance().getMessageId() == message.getMessage_id();
        state.setText(playing ? R.string.mx_voice_playing : R.string.mx_voice_play);
        unread.setVisibility(View.GONE);
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoiceEngine.playVoice(position);
            }
        });
        bindRow(context, position, messages, isMulSelectedOpen);
    }
}
