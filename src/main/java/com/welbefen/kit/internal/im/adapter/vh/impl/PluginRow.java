package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * A plug-in message's row, as the sent, received and alone holders show it: the title and content
 * of its plug-in's data.
 */
final class PluginRow {
    final View clickArea;
    private final TextView title;
    private final TextView content;

    PluginRow(View view) {
        clickArea = view.findViewById(R.id.plugin_click_area);
        title = (TextView) view.findViewById(R.id.plugin_title);
        content = (TextView) view.findViewById(R.id.plugin_content);
    }

    /** Shows the message's plug-in data; its address, or null when it has none. */
    String bind(ConversationMessage message) {
        JSONObject info = message.getPluginInfo();
        title.setText(info == null ? "" : info.getString("title"));
        content.setText(info == null ? "" : info.getString("content"));
        return info == null ? null : info.getString("url");
    }
}
