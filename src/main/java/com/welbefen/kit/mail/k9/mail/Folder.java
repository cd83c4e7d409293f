package com.welbefen.kit.mail.k9.mail;

/**
 * A mail folder, opened before its messages are read.
 */
public abstract class Folder {
    public static final int OPEN_MODE_RW = 0;
    public static final int OPEN_MODE_RO = 1;

    public abstract String getName();

    /** Opens the folder (OPEN_MODE_RW or OPEN_MODE_RO); fails when it does not exist. */
    public abstract void open(int mode) throws MessagingException;

    /** The folder's message with the uid, or null. */
    public abstract Message getMessage(String uid) throws MessagingException;
}
