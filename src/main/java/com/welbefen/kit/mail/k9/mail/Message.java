/*
 * Abstract message of a folder, giving its uid, owning folder, flag states and address lists for
 * each recipient type.
 */
package com.welbefen.kit.mail.k9.mail;

/**
 * A mail message of a folder.
 */
public abstract class Message {

    public enum RecipientType {
        TO, CC, BCC
    }

    public abstract String getUid();

    public abstract Folder getFolder();

    public abstract boolean isSet(Flag flag);

    public abstract Address[] getRecipients(RecipientType type) throws MessagingException;
}
