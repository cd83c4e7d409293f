/*
 * Keeps one account's mail in an SQLite database and turns its rows into the mail's folder,
 * message and search types. getInstance holds a single open store and swaps it when the account's
 * uuid or the application context differs; its helper serves every query below. searchForMessages
 * copies matching rows into SearchResult objects. getFolderById hands out a LocalFolder that must
 * be opened to learn its name, and its getMessage builds a LocalMessage from the stored address
 * lists and 0/1 flag columns.
 */
package com.welbefen.kit.mail.k9.mail.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * An account's mail kept on the device, in its own SQLite database ("mx_mail_<uuid>.db"): the
 * folders, and each message's uid, folder, subject, people (address lists as Address.unpack reads
 * them), date (milliseconds), preview, flags (1 when set) and files.
 */
public class LocalStore {
    /**
     * The store getInstance last returned; its helper stays open until a store for another account
     * or context replaces it.
     */
    private static LocalStore instance;

    private final Context context;
    private final String uuid;
    private final SQLiteOpenHelper helper;

    private LocalStore(Context context, String uuid) {
        this.context = context;
        this.uuid = uuid;
        // Each uuid gets its own database file at schema version 1, so accounts do not share
        // tables.
        helper = new SQLiteOpenHelper(context, "mx_mail_" + uuid + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the file is first made, which getInstance triggers through
                // getWritableDatabase; name is UNIQUE, so a folder name appears once.
                db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                // Flags and file count default to 0 and thread_count to 1, so a row inserted
                // without them reads as unread, unflagged, unanswered, without files and a thread
                // of one.
                db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER, "
                        + "uid TEXT, subject TEXT, sender_list TEXT, to_list TEXT, cc_list TEXT, bcc_list TEXT, "
                        + "date INTEGER, preview TEXT, read INTEGER DEFAULT 0, flagged INTEGER DEFAULT 0, "
                        + "answered INTEGER DEFAULT 0, attachment_count INTEGER DEFAULT 0, attachment_name TEXT, "
                        + "thread_count INTEGER DEFAULT 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The account's store, its database opened (made when new); the last one opened is kept. */
    public static synchronized LocalStore getInstance(Context context, Account account) throws MessagingException {
        Context application = context.getApplicationContext();
        // The context is compared by identity, so the same account under the same application
        // context reuses the open store.
        if (instance == null || instance.context != application || !instance.uuid.equals(account.getUuid())) {
            LocalStore store = new LocalStore(application, account.getUuid());
            try {
                // Opening here creates the file and tables when new, so a database that cannot
                // open fails now, as a MessagingException, rather than on the first query.
                store.helper.getWritableDatabase();
            } catch (RuntimeException e) {
                throw new MessagingException("cannot open the mail store", e);
            }
            // The old helper is closed only after the new one has opened, so a failed open leaves
            // the previous store in place.
            if (instance != null) {
                instance.helper.close();
            }
            instance = store;
        }
        return instance;
    }

    /**
     * No database read happens here; whether the id exists is found out only by LocalFolder.open.
     */
    public LocalFolder getFolderById(long id) {
        return new LocalFolder(id);
    }

    /**
     * The messages whose subject, people, preview or file name contain the words (in any letter
     * case), the newest first.
     */
    public List<SearchResult> searchForMessages(String words) {
        // Backslash is escaped first so the backslashes added for % and _ are not doubled; e.g.
        // 50%_a\b becomes %50\%\_a\\b%, matched literally through the ESCAPE clause.
        String like = "%" + words.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        String[] columns = {"subject", "sender_list", "to_list", "cc_list", "preview", "attachment_name"};
        StringBuilder where = new StringBuilder();
        String[] args = new String[columns.length];
        // One LIKE clause per column, joined by OR and each bound to the same pattern, so a hit in
        // any one column is enough.
        for (int i = 0; i < columns.length; i++) {
            where.append(i == 0 ? "" : " OR ").append(columns[i]).append(" LIKE ? ESCAPE '\\'");
            args[i] = like;
        }
        List<SearchResult> results = new ArrayList<SearchResult>();
        // The column positions in this SELECT are the indexes read below; adding or reordering a
        // column means shifting every index.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT uid, folder_id, subject, sender_list, to_list, cc_list, "
                + "date, preview, read, flagged, answered, thread_count, attachment_count, attachment_name "
                + "FROM messages WHERE " + where + " ORDER BY date DESC", args);
        try {
            while (c.moveToNext()) {
                SearchResult result = new SearchResult();
                result.setUid(c.getString(0));
                result.setFolder_id(c.getLong(1));
                result.setSubject(c.getString(2));
                result.setSender_list(c.getString(3));
                result.setTo_list(c.getString(4));
                result.setCc_list(c.getString(5));
                result.setData(c.getLong(6));
                result.setPreview(c.getString(7));
                result.setRead(c.getInt(8));
                result.setFlagged(c.getInt(9));
                result.setAnswer(c.getInt(10));
                result.setThread_count(c.getInt(11));
                result.setAttachment_count(c.getInt(12));
                result.setAttachment_name(c.getString(13));
                results.add(result);
            }
        } finally {
            // Closed in finally so the cursor is released even if a getter throws partway through
            // a row.
            c.close();
        }
        return results;
    }

    /**
     * Inner class, so each folder queries through its outer store's helper; name stays null until
     * open succeeds.
     */
    public class LocalFolder extends Folder {
        private final long id;
        private String name;

        LocalFolder(long id) {
            this.id = id;
        }

        @Override
        public String getName() {
            return name;
        }

        /** Opens the folder (mode as the caller gives it); fails when it does not exist. */
        public void open(int mode) throws MessagingException {
            // When no row has the id, this throws MessagingException and leaves name unchanged.
            Cursor c = helper.getReadableDatabase().rawQuery("SELECT name FROM folders WHERE id = ?",
                    new String[]{String.valueOf(id)});
            try {
                if (!c.moveToFirst()) {
                    throw new MessagingException("no folder " + id);
                }
                name = c.getString(0);
            } finally {
                c.close();
            }
        }

        @Override
        public Message getMessage(String uid) throws MessagingException {
            // Reads only the address lists and the three flag columns, matched on this folder's id
            // and the uid; a missing row gives null, not an exception.
            Cursor c = helper.getReadableDatabase().rawQuery("SELECT to_list, cc_list, bcc_list, read, flagged, answered "
                    + "FROM messages WHERE folder_id = ? AND uid = ?", new String[]{String.valueOf(id), String.valueOf(uid)});
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                // A flag counts as set only when its column holds exactly 1.
                return new LocalMessage(this, uid, c.getString(0), c.getString(1), c.getString(2),
                        c.getInt(3) == 1, c.getInt(4) == 1, c.getInt(5) == 1);
            } finally {
                c.close();
            }
        }
    }

    public static class LocalMessage extends Message {
        private final Folder folder;
        private final String uid;
        private final String to;
        private final String cc;
        private final String bcc;
        private final boolean seen;
        private final boolean flagged;
        private final boolean answered;

        LocalMessage(Folder folder, String uid, String to, String cc, String bcc, boolean seen, boolean flagged,
                     boolean answered) {
            this.folder = folder;
            this.uid = uid;
            this.to = to;
            this.cc = cc;
            this.bcc = bcc;
            this.seen = seen;
            this.flagged = flagged;
            this.answered = answered;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public Folder getFolder() {
            return folder;
        }

        @Override
        public boolean isSet(Flag flag) {
            // Any flag other than SEEN and FLAGGED, which here means ANSWERED, reports the
            // answered column.
            switch (flag) {
                case SEEN:
                    return seen;
                case FLAGGED:
                    return flagged;
                default:
                    return answered;
            }
        }

        @Override
        public Address[] getRecipients(RecipientType type) {
            // Unpacks on every call, so each call returns a new array; a null or empty list gives
            // an empty one.
            switch (type) {
                case TO:
                    return Address.unpack(to);
                case CC:
                    return Address.unpack(cc);
                default:
                    return Address.unpack(bcc);
            }
        }
    }
}
