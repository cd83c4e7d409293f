package com.welbefen.kit.ui.chat;

/**
 * The contact card: sends a person's card into the chat.
 */
public class ContactCardPlugin extends MXChatPlugin {
}
