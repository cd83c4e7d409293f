/*
 * Shows the first article of a single-article message. createCurrentView inflates the article
 * layout once and keeps its header, card and title views. init sets the title on each bind, and
 * sets a card click that sends EVENT_OPEN_URL with the position and the article's URL through
 * sendViewEvent.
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
 * The row of a message of one article (a service account's): its title, opening it on a tap.
 */
public class ArticleSingleViewHolder extends BaseViewHolder {
    protected LinearLayout header;
    protected View card;
    protected TextView title;

    @Override
    public View createCurrentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_article, null);
        header = (LinearLayout) view.findViewById(R.id.mx_message_descript_header);
        card = view.findViewById(R.id.article_list);
        title = (TextView) view.findViewById(R.id.article_title);
        return view;
    }

    public void init(Context context, final int position, List<ConversationMessage> messages) {
        ConversationMessage message = messages.get(position);
        List<ConversationMessageArticle> articles = message.getArticleList();
        // Only the first article counts. A null or empty list gives null, so the title is blank
        // and taps on the card do nothing.
        final ConversationMessageArticle article = articles == null || articles.isEmpty() ? null : articles.get(0);
        title.setText(article == null ? "" : article.getTitle());
        // A new listener on each bind replaces the last one, so a reused row never opens the
        // previous message's article.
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
