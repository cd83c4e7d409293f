/*
 * Declares the SQL operations the push-message store needs: single or listed statements with a
 * success flag, raw queries returning a Cursor, insert and delete by table, and close.
 */
package com.welbefen.kit.internal.core.push.cipher;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * The operations on the database of push messages waiting to be handled.
 */
public interface IMqttSQLiteOperate {

    boolean execSQL(String sql);

    boolean execSQLList(List<String> execSqls);

    boolean execSQLs(List<String[]> execSqls);

    boolean execSQLIgnoreError(List<String> execSqls);

    Cursor query(String sql);

    Cursor query(String sql, String[] args);

    void close();

    long insert(String table, String columnName, ContentValues values);

    int delete(String table, String whereClause, String[] whereArgs);
}
