package com.welbefen.kit.ui.chat;

/**
 * The video call's status in the chat.
 */
public class VideoCallStatusPlugin extends MXChatPlugin {
}
