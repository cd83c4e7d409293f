package com.welbefen.kit.ui.chat;

/**
 * Shares a document into the chat.
 */
public class ShareDocViewPlugin extends MXChatPlugin {
}
