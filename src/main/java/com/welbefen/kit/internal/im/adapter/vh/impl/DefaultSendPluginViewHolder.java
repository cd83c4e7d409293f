/*
 * Shows a sent plug-in message the same way as the received one, but inflated with true. PluginRow
 * shows its data and returns the address for openUrlOnClick.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;

import java.util.List;

/**
 * Binds a sent plug-in message as a PluginRow; a tap opens its address, when it has one.
 */
public final class DefaultSendPluginViewHolder extends SendPluginViewHolder {
    private PluginRow plugin;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, true, R.layout.mx_conversation_content_plugin);
        plugin = new PluginRow(view);
        return view;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        // A message without plug-in data gets a blank title and content and a null address.
        openUrlOnClick(plugin.clickArea, position, plugin.bind(messages.get(position)));
        bindRow(context, position, messages, isMulSelectedOpen);
    }
}
