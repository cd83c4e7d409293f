package com.welbefen.kit.mail.k9.mail;

/**
 * A mark a message carries.
 */
public enum Flag {
    SEEN,
    ANSWERED,
    FLAGGED
}
