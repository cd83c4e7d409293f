package com.welbefen.kit.ui.chat;

/**
 * Sends a map location into the chat.
 */
public class MapLocationPlugin extends MXChatPlugin {
}
