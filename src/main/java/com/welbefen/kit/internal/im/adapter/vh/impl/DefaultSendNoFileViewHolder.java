/*
 * Shows a sent file that is gone from the server, using the file layout and a FileRow bound by
 * bindGone, then calls the inherited row parts.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendNoFileViewHolder;

import java.util.List;

/**
 * Binds a sent file that is no longer on the server as a FileRow (bindGone).
 */
public final class DefaultSendNoFileViewHolder extends SendNoFileViewHolder {
    private FileRow row;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, true, R.layout.mx_conversation_content_file);
        row = new FileRow(view);
        return view;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        // bindGone sets only the name, size and expired text and adds no tap handler, unlike bind.
        row.bindGone(messages.get(position));
        bindRow(context, position, messages, isMulSelectedOpen);
    }
}
