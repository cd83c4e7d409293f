package com.welbefen.kit.internal.core.push.cipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The push messages waiting to be handled (table mqtt_message_cache_list): the MQTT client adds
 * each message as it arrives, the push data service reads them and deletes each one it handled.
 */
public class MqttMsgDBManager {

    /** The new row's id, or -1 when the message could not be stored. */
    public static long insert(Context context, String table, String nullColumnHack, ContentValues values) {
        return MqttMessageDbAccess.getSQLiteProxy(context).insert(table, nullColumnHack, values);
    }

    /** The rows of the query; the caller closes the cursor (null when the database is closed). */
    public static Cursor query(Context context, String sql, String[] args) {
        return MqttMessageDbAccess.getSQLiteProxy(context).query(sql, args);
    }

    public static int delete(Context context, String table, String whereClause, String[] whereArgs) {
        return MqttMessageDbAccess.getSQLiteProxy(context).delete(table, whereClause, whereArgs);
    }
}
