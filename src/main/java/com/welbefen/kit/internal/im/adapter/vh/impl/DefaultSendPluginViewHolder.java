package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;

import java.util.List;

/**
 * Binds a sent plug-in message: the title and content of its plug-in's data; a tap opens its
 * address, when it has one.
 */
public final class DefaultSendPluginViewHolder extends SendPluginViewHolder {
    private View clickArea;
    private TextView title;
    private TextView content;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, true, R.layout.mx_conversation_content_plugin);
        clickArea = view.findViewById(R.id.plugin_click_area);
        title = (TextView) view.findViewById(R.id.plugin_title);
        content = (TextView) view.findViewById(R.id.plugin_content);
        return view;
    }

    @Override
    public void init(Context context, final int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        final JSONObject info = messages.get(position).getPluginInfo();
        title.setText(info == null ? "" : info.getString("title"));
        content.setText(info == null ? "" : info.getString("content"));
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null && info.getString("url") != null) {
                    sendViewEvent(EVENT_OPEN_URL, position, info.getString("url"));
                }
            }
        });
        bindRow(context, position, messages, isMulSelectedOpen);
    }
}
