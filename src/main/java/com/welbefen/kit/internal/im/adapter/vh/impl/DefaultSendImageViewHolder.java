/*
 * Shows a sent image. The image layout is inflated with true for the send side, and each init
 * binds a MediaRow before calling the inherited row parts.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;

import java.util.List;

/**
 * Binds a sent image as a MediaRow: its thumbnail.
 */
public final class DefaultSendImageViewHolder extends SendImageViewHolder {
    private MediaRow media;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, true, R.layout.mx_conversation_content_image);
        media = new MediaRow(view);
        return view;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        // MediaRow resets the image to the placeholder first, so a reused row does not keep the
        // previous message's picture while the new one loads.
        media.bind(messages.get(position), false);
        bindRow(context, position, messages, isMulSelectedOpen);
    }
}
