/*
 * Opens the old plain file through Android's own SQLite, while the target is the SQLCipher
 * database handed in already open. migrate lists the old file's user tables, asks the new database
 * for each table's columns, and copyTable inserts the old rows keeping only those columns. A table
 * the new database lacks gets no columns back and is skipped. Each row is a separate insert, so a
 * rejected row only leaves the logged count lower.
 */
package com.welbefen.kit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Moves the data of the kit's old plain databases (CONVERSATION.db, LOCALCACHE.db) into the
 * encrypted ones when those are first made. Each table of the old file that the new database also
 * has is copied row by row, with the columns both have; the caller deletes the old file after.
 */
public class MXKitDBCipherMigrater {

    public static void migrateConversationDB(Context context, SQLiteDatabase db) {
        migrate(context, "CONVERSATION.db", db);
    }

    public static void migrateCacheDB(Context context, SQLiteDatabase db) {
        migrate(context, "LOCALCACHE.db", db);
    }

    private static void migrate(Context context, String oldName, SQLiteDatabase db) {
        File oldFile = context.getDatabasePath(oldName);
        // The old file must exist: opening read-only does not create it and throws instead.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openDatabase(oldFile.getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        try {
            for (String table : tables(old)) {
                List<String> columns = columns(db.rawQuery("PRAGMA table_info(" + table + ")", null));
                if (columns.isEmpty()) {
                    continue;
                }
                copyTable(old, db, table, columns);
            }
        } finally {
            // Closed in finally so the handle is released even when a copy throws, before the
            // caller deletes the file.
            old.close();
        }
    }

    private static List<String> tables(android.database.sqlite.SQLiteDatabase old) {
        List<String> tables = new ArrayList<String>();
        // Leaves out SQLite's internal tables (in LIKE the underscore matches any one character)
        // and Android's android_metadata.
        Cursor c = old.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name <> ?",
                new String[] { "table", "sqlite_%", "android_metadata" });
        try {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return tables;
    }

    /**
     * Closes the cursor it is given, so the caller passes a fresh query and does not reuse it.
     */
    private static List<String> columns(Cursor tableInfo) {
        List<String> columns = new ArrayList<String>();
        try {
            int name = tableInfo.getColumnIndex("name");
            while (tableInfo.moveToNext()) {
                columns.add(tableInfo.getString(name));
            }
        } finally {
            tableInfo.close();
        }
        return columns;
    }

    private static void copyTable(android.database.sqlite.SQLiteDatabase old, SQLiteDatabase db, String table, List<String> newColumns) {
        Cursor c = old.rawQuery("SELECT * FROM \"" + table + "\"", null);
        int copied = 0;
        try {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String column = c.getColumnName(i);
                    // Old columns the new table lacks are dropped; new columns the old table lacks
                    // are left to their defaults.
                    if (!newColumns.contains(column)) {
                        continue;
                    }
                    // Each value keeps its stored type, so integers stay numbers and blobs stay
                    // bytes; text and anything else goes in as a string.
                    switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        values.put(column, c.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        values.put(column, c.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        values.put(column, c.getBlob(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        values.putNull(column);
                        break;
                    default:
                        values.put(column, c.getString(i));
                        break;
                    }
                }
                // insert returns -1 on failure rather than throwing, so one bad row does not stop
                // the table: with 10 rows and 2 rejected, the log shows 8.
                if (db.insert(table, null, values) != -1) {
                    copied++;
                }
            }
        } finally {
            c.close();
        }
        MXLog.log("mxdebug", "[MXKitDBCipherMigrater] {}: {} rows", table, copied);
    }
}
