package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveNoFileViewHolder;

import java.util.List;

/**
 * Binds a received file that is no longer on the server: its name and size, and that it is gone.
 */
public final class DefaultReceiveNoFileViewHolder extends ReceiveNoFileViewHolder {
    private TextView name;
    private TextView size;
    private TextView state;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, false, R.layout.mx_conversation_content_file);
        name = (TextView) view.findViewById(R.id.file_name);
        size = (TextView) view.findViewById(R.id.file_size);
        state = (TextView) view.findViewById(R.id.file_state);
        return view;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        ConversationMessage message = messages.get(position);
        name.setText(message.getName());
        size.setText(FileUtils.formatFileSize(message.getSize()));
        state.setText(R.string.mx_chat_file_expired);
        bindRow(context, position, messages, isMulSelectedOpen);
    }
}
