/*
 * Shows a received file by inflating the file layout into a received row and wrapping it in a
 * FileRow. Each init binds the message before calling the inherited bindRow, and download progress
 * is forwarded to the same FileRow.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;

import java.util.List;

/**
 * Binds a received file as a FileRow.
 */
public final class DefaultReceiveFileViewHolder extends ReceiveFileViewHolder {
    private FileRow row;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, false, R.layout.mx_conversation_content_file);
        row = new FileRow(view);
        return view;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        row.bind(context, messages.get(position), needSenderName, isOCUConversation);
        bindRow(context, position, messages, isMulSelectedOpen);
    }

    /** The download's progress (0 to 100) on the row, if the row still shows that message. */
    public void setDownloading_progress(ConversationMessage message, int progress) {
        // FileRow posts this to the main thread and drops it if the row now shows another message;
        // at 100 or more it redraws the downloaded state.
        row.setDownloading_progress(message, progress);
    }
}
