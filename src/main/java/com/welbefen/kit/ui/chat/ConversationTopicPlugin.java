package com.welbefen.kit.ui.chat;

/**
 * Starts a topic in the chat.
 */
public class ConversationTopicPlugin extends MXChatPlugin {
}
