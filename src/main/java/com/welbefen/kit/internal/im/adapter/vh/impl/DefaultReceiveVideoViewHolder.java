/*
 * Shows a received video with the image layout and a MediaRow bound in video mode, then calls the
 * inherited row parts.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;

import java.util.List;

/**
 * Binds a received video as a MediaRow: its thumbnail and its length.
 */
public final class DefaultReceiveVideoViewHolder extends ReceiveVideoViewHolder {
    private MediaRow media;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, false, R.layout.mx_conversation_content_image);
        media = new MediaRow(view);
        return view;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        // Passing true makes MediaRow show the length label, for example 75 seconds as "1:15"; the
        // image holders pass false and hide it.
        media.bind(messages.get(position), true);
        bindRow(context, position, messages, isMulSelectedOpen);
    }
}
