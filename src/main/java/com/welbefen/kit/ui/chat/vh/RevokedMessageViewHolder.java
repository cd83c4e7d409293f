package com.welbefen.kit.ui.chat.vh;

/**
 * The row left by a revoked message: who revoked it, centred as a system message's text (its
 * text may carry a link to edit the revoked text again).
 */
public class RevokedMessageViewHolder extends SystemMessageViewHolder {
}
