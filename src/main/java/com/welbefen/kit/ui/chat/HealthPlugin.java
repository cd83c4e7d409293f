package com.welbefen.kit.ui.chat;

/**
 * The walking (step count) entry of the chat.
 */
public class HealthPlugin extends MXChatPlugin {
}
