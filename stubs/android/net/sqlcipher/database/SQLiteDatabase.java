/*
 * Stand-in for SQLiteDatabase of SQLCipher for Android (net.zetetic:android-database-sqlcipher),
 * whose native code loads only on a device. It does NOT encrypt: it hands every call on to
 * Android's own android.database.sqlite.SQLiteDatabase (Robolectric's SQLite), and the database
 * file is plain SQLite. Passwords are taken and not used. Only the members the app calls.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

public class SQLiteDatabase {

    /** The factory argument of SQLiteOpenHelper's constructor; the app passes null. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public boolean isReadOnly() {
        return database.isReadOnly();
    }

    /** SQLCipher re-keys the file here; this stand-in keeps it plain, so there is nothing to do. */
    public void changePassword(String password) {
    }

    public void close() {
        if (database.isOpen()) {
            database.close();
        }
    }
}
