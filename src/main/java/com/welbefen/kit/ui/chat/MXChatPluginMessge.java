package com.welbefen.kit.ui.chat;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A plug-in's message (a card the plug-in fills): its title, content, picture and address. It
 * travels as the body of a "plugin_message"; "alone" makes it show without a sender.
 */
public class MXChatPluginMessge implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String icon;
    private String url;
    private boolean alone;

    public String toJsonString() {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("content", content);
        json.put("icon", icon);
        json.put("url", url);
        json.put("alone", alone);
        return json.toJSONString();
    }
}
