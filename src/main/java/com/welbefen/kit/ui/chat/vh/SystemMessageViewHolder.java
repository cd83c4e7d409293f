/*
 * Shows a system message's text. createCurrentView inflates the system layout once and keeps its
 * header and text view. init sets the text from the body of messages[position] and passes the
 * header, position and list to displayMessageDescriptHeader.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;

import java.util.List;

/**
 * The row of a system message (someone joined, the name changed...): its text, centred.
 */
public class SystemMessageViewHolder extends BaseViewHolder {
    protected LinearLayout header;
    /**
     * The layout's system_text is cast to SpannableTextView, so that view must be of this class or
     * createCurrentView fails on the cast.
     */
    protected SpannableTextView text;

    @Override
    public View createCurrentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_system, null);
        header = (LinearLayout) view.findViewById(R.id.mx_message_descript_header);
        text = (SpannableTextView) view.findViewById(R.id.system_text);
        return view;
    }

    public void init(Context context, int position, List<ConversationMessage> messages) {
        text.setText(messages.get(position).getBody_text());
        displayMessageDescriptHeader(header, position, messages);
    }
}
