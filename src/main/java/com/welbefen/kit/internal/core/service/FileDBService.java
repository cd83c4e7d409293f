/*
 * Keeps a SQLite table of downloaded files for each signed-in identity, keyed by identity id and
 * download address. A shared instance, rebuilt when the application context changes, owns the open
 * helper. A save replaces an address's earlier row inside one transaction, and reads map rows back
 * into FilePO objects, newest first. The current identity comes from MXCacheManager; 0 is used
 * when no user or identity is set.
 */
package com.welbefen.kit.internal.core.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The record of the files each signed-in identity downloaded (by download address): their name,
 * type, size, where they are kept and when they came.
 */
public class FileDBService {
    private static final String TABLE = "downloaded_file";
    /**
     * The column order here fixes the cursor indexes read in query(); changing one means changing
     * the other.
     */
    private static final String COLUMNS = "name, download_url, thumbnail_url, size, content_type, "
            + "local_file_path, created_at, creator_id, download_at";
    private static FileDBService instance;
    private final Context context;
    private final SQLiteOpenHelper helper;

    private FileDBService(Context context) {
        this.context = context;
        // Database version 1; the table is created on the first open.
        helper = new SQLiteOpenHelper(context, "mx_downloaded_files.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "identity_id INTEGER, name TEXT, download_url TEXT, thumbnail_url TEXT, "
                        + "size INTEGER, content_type TEXT, local_file_path TEXT, created_at TEXT, "
                        + "creator_id INTEGER, download_at INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized FileDBService getInstance(Context context) {
        // The comparison is against the application context, so calls from different activities of
        // one app reuse the instance; only a different application context replaces it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FileDBService(context.getApplicationContext());
        }
        return instance;
    }

    /** Whether the signed-in identity has downloaded the file at this address. */
    public static boolean isExistTheFile(String downloadUrl) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        // Without an earlier getInstance call, or with no identity signed in, this reports false
        // without opening the database.
        if (instance == null || user == null || user.getCurrentIdentity() == null) {
            return false;
        }
        return instance.queryFileByURL(user.getCurrentIdentity().getId(), downloadUrl) != null;
    }

    public boolean isExistTheFile(FilePO file) {
        return isExistTheFile(file.getDownload_url());
    }

    /** Records the files as downloaded by the signed-in identity (a file downloaded again replaces its record). */
    public synchronized void saveDownloadedFile(List<FilePO> files) {
        // Read once before the transaction, so every row of this save gets the same identity.
        int identityId = currentIdentityId();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Either every file in the list is recorded or none are: if a delete or insert throws,
        // endTransaction runs without setTransactionSuccessful and rolls back.
        db.beginTransaction();
        try {
            for (FilePO file : files) {
                db.delete(TABLE, "identity_id = ? AND download_url = ?",
                        new String[]{String.valueOf(identityId), String.valueOf(file.getDownload_url())});
                ContentValues values = new ContentValues();
                values.put("identity_id", identityId);
                values.put("name", file.getName());
                values.put("download_url", file.getDownload_url());
                values.put("thumbnail_url", file.getThumbnail_url());
                values.put("size", file.getSize());
                values.put("content_type", file.getContent_type());
                values.put("local_file_path", file.getLocal_file_path());
                values.put("created_at", file.getCreated_at());
                values.put("creator_id", file.getCreator_id());
                // A download time of 0 or less is replaced with the current time in milliseconds,
                // so freshly saved files sort first in reads.
                values.put("download_at", file.getDownload_at() > 0 ? file.getDownload_at() : System.currentTimeMillis());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The signed-in identity's downloaded files, the latest first. */
    public synchronized List<FilePO> getDownloadedFile() {
        return query("identity_id = ?", new String[]{String.valueOf(currentIdentityId())});
    }

    /** The identity's record of the file at this address, or null. */
    public synchronized FilePO queryFileByURL(int identityId, String downloadUrl) {
        List<FilePO> files = query("identity_id = ? AND download_url = ?",
                new String[]{String.valueOf(identityId), String.valueOf(downloadUrl)});
        // Rows come newest first, so the first one is the latest record for that address.
        return files.isEmpty() ? null : files.get(0);
    }

    private List<FilePO> query(String where, String[] args) {
        List<FilePO> files = new ArrayList<FilePO>();
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE
                + " WHERE " + where + " ORDER BY download_at DESC, _id DESC", args);
        try {
            while (cursor.moveToNext()) {
                FilePO file = new FilePO();
                file.setName(cursor.getString(0));
                file.setDownload_url(cursor.getString(1));
                file.setThumbnail_url(cursor.getString(2));
                file.setSize(cursor.getLong(3));
                file.setContent_type(cursor.getString(4));
                file.setLocal_file_path(cursor.getString(5));
                file.setCreated_at(cursor.getString(6));
                file.setCreator_id(cursor.getInt(7));
                file.setDownload_at(cursor.getLong(8));
                files.add(file);
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a row throws.
            cursor.close();
        }
        return files;
    }

    private static int currentIdentityId() {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        return user == null || user.getCurrentIdentity() == null ? 0 : user.getCurrentIdentity().getId();
    }
}
