/*
 * Shows a received text message. The text width is capped once per view, and each init sets the
 * text by message kind, calls bindRow, then sets a long-press handler on the text and new
 * double-tap listeners on the text and its container.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.im.adapter.OnDoubleClickListener;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;

import java.util.List;

/**
 * Binds a received text message: its text (with its links), a double tap shows it full screen.
 */
public final class DefaultReceiveTextViewHolder extends ReceiveTextViewHolder {
    private LinearLayout container;
    private SpannableTextView richText;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, false, R.layout.mx_conversation_content_text);
        container = (LinearLayout) view.findViewById(R.id.message_text_container);
        richText = (SpannableTextView) view.findViewById(R.id.message_text);
        // The cap is the screen width less the margin dimension; for example, 1080 px minus 200 px
        // gives 880 px.
        richText.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels
                - context.getResources().getDimensionPixelSize(R.dimen.mx_message_text_margin));
        return view;
    }

    @Override
    public void init(Context context, final int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        final ConversationMessage message = messages.get(position);
        String body = message.getBody_text();
        // A notice message gets "@", the mx_target_all string and a space before its body, which
        // is converted by textToHtml.
        if ("notice_message".equals(message.getMessage_type())) {
            richText.setText("@" + context.getResources().getString(R.string.mx_target_all) + " " + StringUtils.textToHtml(body));
        } else if (StringUtils.checkLink(body)) {
            richText.setText(body);
        } else {
            richText.setText(StringUtils.textToHtml(body));
        }
        bindRow(context, position, messages, isMulSelectedOpen);
        richText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The returned value tells Android whether the long press was consumed.
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });
        // Each view gets its own listener holding this message, so a reused row acts on the
        // message it now shows.
        container.setOnTouchListener(new OnDoubleClickListener(context, message));
        richText.setOnTouchListener(new OnDoubleClickListener(context, message));
    }
}
