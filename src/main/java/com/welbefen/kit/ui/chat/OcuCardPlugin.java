package com.welbefen.kit.ui.chat;

/**
 * Sends a service account's card into the chat.
 */
public class OcuCardPlugin extends MXChatPlugin {
}
