package com.welbefen.kit.ui.chat;

/**
 * A plug-in of the chat's panel (its settings only; see MXChatPlugin).
 */
public class ShareDocViewPlugin extends MXChatPlugin {
}
