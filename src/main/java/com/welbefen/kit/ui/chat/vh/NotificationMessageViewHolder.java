/*
 * Shows a notification row. createCurrentView inflates its layout once and keeps the header,
 * new-messages mark, click area and title. On each bind, init sets them from messages[position]
 * and from the id of the first unseen message that the caller passes in. A tap on the click area
 * sends EVENT_OPEN_URL with the position and the first article's URL through sendViewEvent.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;

import java.util.List;

/**
 * The row of a notification: its first article's title, opening the article on a tap. The row of
 * the first message the user has not seen yet (newMarkMessageID) shows the new-messages mark.
 */
public class NotificationMessageViewHolder extends BaseViewHolder {
    protected LinearLayout header;
    protected TextView newMark;
    protected View card;
    protected TextView title;

    @Override
    public View createCurrentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_notification, null);
        header = (LinearLayout) view.findViewById(R.id.mx_message_descript_header);
        newMark = (TextView) view.findViewById(R.id.new_message_mark);
        card = view.findViewById(R.id.notification_click_area);
        title = (TextView) view.findViewById(R.id.notification_title);
        return view;
    }

    public void init(Context context, int newMarkMessageID, final int position, List<ConversationMessage> messages) {
        final ConversationMessage message = messages.get(position);
        // Set on every bind, either visible or gone, so a reused row does not keep the mark. With
        // newMarkMessageID 42, only the row of message 42 shows it.
        newMark.setVisibility(message.getMessage_id() == newMarkMessageID ? View.VISIBLE : View.GONE);
        List<ConversationMessageArticle> articles = message.getArticleList();
        final ConversationMessageArticle article = articles == null || articles.isEmpty() ? null : articles.get(0);
        // With no article, the body text stands in as the title, and the click below does nothing.
        title.setText(article == null ? message.getBody_text() : article.getTitle());
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (article != null) {
                    sendViewEvent(EVENT_OPEN_URL, position, article.getUrl());
                }
            }
        });
        displayMessageDescriptHeader(header, position, messages);
    }
}
