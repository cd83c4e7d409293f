package com.welbefen.kit.ui.chat;

/**
 * Sends a red packet into the chat.
 */
public class RedPacketPlugin extends MXChatPlugin {
}
