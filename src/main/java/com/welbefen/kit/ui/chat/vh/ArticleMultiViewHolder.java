/*
 * Builds the row of a message with several articles. createCurrentView inflates the layout once
 * and keeps the header and list containers. init then rebuilds one tappable title per article of
 * messages[position] on every bind. A tap passes EVENT_OPEN_URL, the row's position and that
 * article's URL to sendViewEvent.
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
 * The row of a message of several articles: one title a line, each opening its article on a tap.
 */
public class ArticleMultiViewHolder extends BaseViewHolder {
    protected LinearLayout header;
    protected LinearLayout list;

    @Override
    public View createCurrentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_article, null);
        header = (LinearLayout) view.findViewById(R.id.mx_message_descript_header);
        list = (LinearLayout) view.findViewById(R.id.article_list);
        return view;
    }

    public void init(Context context, final int position, List<ConversationMessage> messages) {
        // The holder is reused across rows, so the titles of the last bound message go first;
        // without this the list grows on each bind.
        list.removeAllViews();
        List<ConversationMessageArticle> articles = messages.get(position).getArticleList();
        // A message with no article list gets an empty list but still gets its header.
        if (articles != null) {
            for (final ConversationMessageArticle article : articles) {
                // Inflated against the list without attaching, so the list's layout params apply;
                // addView below attaches it.
                TextView title = (TextView) LayoutInflater.from(context).inflate(R.layout.mx_conversation_article_title, list, false);
                title.setText(article.getTitle());
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendViewEvent(EVENT_OPEN_URL, position, article.getUrl());
                    }
                });
                list.addView(title);
            }
        }
        displayMessageDescriptHeader(header, position, messages);
    }
}
