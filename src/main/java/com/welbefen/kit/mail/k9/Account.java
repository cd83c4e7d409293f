/*
 * Reads one account's settings from the shared storage of Preferences under keys prefixed with the
 * account's uuid. When a setting is missing, the getter returns a default instead. Its messages
 * are reached through LocalStore.
 */
package com.welbefen.kit.mail.k9;

import android.content.Context;

import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

/**
 * A mail account: its address and the names of its special folders (set in Preferences, else the
 * usual names), and its messages on the device (LocalStore).
 */
public class Account {
    private final Context context;
    private final Preferences preferences;
    private final String uuid;

    Account(Context context, Preferences preferences, String uuid) {
        this.context = context;
        this.preferences = preferences;
        this.uuid = uuid;
    }

    /**
     * For uuid "a1" and name "sentFolderName", this reads key "a1.sentFolderName" and returns
     * "Sent" when that key is unset.
     */
    private String setting(String name, String defaultValue) {
        return preferences.getStorage().getString(uuid + "." + name, defaultValue);
    }

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        // Null when no address is stored for the account.
        return setting("email", null);
    }

    /**
     * Fails with MessagingException when the store cannot be opened.
     */
    public LocalStore getLocalStore() throws MessagingException {
        return LocalStore.getInstance(context, this);
    }

    public String getInboxFolderName() {
        return setting("inboxFolderName", "INBOX");
    }

    public String getSentFolderName() {
        return setting("sentFolderName", "Sent");
    }

    public String getDraftsFolderName() {
        return setting("draftsFolderName", "Drafts");
    }

    public String getOutboxFolderName() {
        return setting("outboxFolderName", "Outbox");
    }

    public String getTrashFolderName() {
        return setting("trashFolderName", "Trash");
    }

    public String getDeleteFolderName() {
        return setting("deleteFolderName", "Deleted");
    }

    public String getSpamFolderName() {
        return setting("spamFolderName", "Spam");
    }
}
