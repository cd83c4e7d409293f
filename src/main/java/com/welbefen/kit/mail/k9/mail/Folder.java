package com.welbefen.kit.mail.k9.mail;

/**
 * A mail folder, opened before its messages are read.
 */
public abstract class Folder {
    public abstract String getName();

    /** The folder's message with the uid, or null. */
    public abstract Message getMessage(String uid) throws MessagingException;
}
