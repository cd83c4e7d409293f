/*
 * Shows a received shared link in the share-link layout. createCurrentView finds the views once,
 * and each init fills them from the message's ShareLink, points the tap at the inherited
 * handleShareLinkEvent for this position, then calls bindRow.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.MXUrlUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;

import java.util.List;

/**
 * Binds a received shared link: its title, thumbnail and description (else its address); a tap
 * opens the link.
 */
public final class DefaultReceiveShareLinkViewHolder extends ReceiveShareLinkViewHolder {
    private View clickArea;
    private TextView title;
    private ImageView thumb;
    private SpannableTextView desc;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, false, R.layout.mx_conversation_content_share_link);
        clickArea = view.findViewById(R.id.graph_click_area);
        title = (TextView) view.findViewById(R.id.graph_top_title);
        thumb = (ImageView) view.findViewById(R.id.graph_thumb);
        desc = (SpannableTextView) view.findViewById(R.id.graph_desc);
        // Links inside the description take the text's own color, so an address shown there looks
        // like plain text.
        desc.setLinkColor(desc.getCurrentTextColor());
        return view;
    }

    @Override
    public void init(Context context, final int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        ShareLink link = messages.get(position).getShareLink();
        // When there is a thumbnail, the shared ImageLoader loads it after MXUrlUtils.inspectUrl;
        // when there is none, the reused view must be reset instead.
        if (!TextUtils.isEmpty(link.getThumbnail())) {
            ImageLoader.getInstance().displayImage(MXUrlUtils.inspectUrl(link.getThumbnail()), thumb, Constant.ARTICLE_SMALL_OPTIONS);
        } else {
            // Glide's clear cancels any load still pending for this view, so an earlier link's
            // image cannot land after the drawable is set to null.
            Glide.with(thumb.getContext()).clear(thumb);
            thumb.setImageDrawable(null);
        }
        title.setText(link.getTitle());
        // The description comes first; when it is empty, a link with an app address shows a blank
        // text, and otherwise the web address is shown. For example, no description plus an app
        // address gives an empty line.
        if (!TextUtils.isEmpty(link.getDesc())) {
            desc.setText(link.getDesc());
        } else if (!TextUtils.isEmpty(link.getAppUrl())) {
            desc.setText("");
        } else {
            desc.setText(link.getUrl());
        }
        // With no movement method, links in the description take no taps, and the tap is left to
        // clickArea's listener.
        desc.setMovementMethod(null);
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareLinkEvent(position);
            }
        });
        bindRow(context, position, messages, isMulSelectedOpen);
    }
}
