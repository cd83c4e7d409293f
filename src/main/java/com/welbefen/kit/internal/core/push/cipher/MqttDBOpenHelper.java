/*
 * Creates and migrates the encrypted table that caches MQTT message content, through one helper
 * shared by the process. onCreate drops and rebuilds the base table with an id and a msg_content
 * column, then replays onUpgrade from version 0, so new and upgraded installs end up with the same
 * columns. onUpgrade walks dbVersions from the entry after the old version and applies the step
 * tied to each later entry inside one transaction.
 */
package com.welbefen.kit.internal.core.push.cipher;

import android.content.Context;

import com.welbefen.kit.internal.common.db.cipher.BaseDatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class MqttDBOpenHelper extends BaseDatabaseHelper {

    private static volatile MqttDBOpenHelper uniqueInstance;

    private MqttDBOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
        DATABASE_VERSION = version;
    }

    /**
     * Only the first call builds the helper; later calls return it and ignore their context, name
     * and version.
     */
    public static MqttDBOpenHelper getInstance(Context context, String db_name, int vesion) {
        if (uniqueInstance == null) {
            synchronized (MqttDBOpenHelper.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new MqttDBOpenHelper(context, db_name, vesion);
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Ordered schema versions; onUpgrade runs the step for each entry after the old version, and
     * only entry 2 has a step (addCustomId).
     */
    private static Integer[] dbVersions = new Integer[] {
            0,
            1,// 创建数据库版本
            2
    // add column custom_id
    };

    private int DATABASE_VERSION = 1;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // first version of database
        db.execSQL("DROP TABLE if exists " + MqttMessageDbAccess.TABLE_NAME);
        StringBuffer sb = new StringBuffer();
        sb.append("create table " + MqttMessageDbAccess.TABLE_NAME + " (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("msg_content TEXT");
        sb.append(");");
        db.execSQL(sb.toString());

        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();

            // If oldVersion is not listed, pos stays 0 and every step is replayed; e.g. oldVersion
            // 1 gives pos 1, so only the version 2 step runs, while oldVersion 2 runs nothing.
            // newVersion is not consulted.
            int pos = 0;
            for (int i = 0; i < dbVersions.length; i++) {
                if (dbVersions[i].intValue() == oldVersion) {
                    pos = i;
                    break;
                }
            }

            for (int i = pos + 1; i < dbVersions.length; i++) {

                if (dbVersions[i].intValue() == 2) {
                    addCustomId(db);
                }

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If setTransactionSuccessful was not reached, ending the transaction rolls the steps
            // back.
            db.endTransaction();
        }

    }

    private void addCustomId(SQLiteDatabase db) {
        // A failing ALTER, for instance when custom_id already exists, is printed and swallowed,
        // so the surrounding upgrade transaction still commits.
        try {
            String sql = "ALTER TABLE " + MqttMessageDbAccess.TABLE_NAME + " ADD COLUMN custom_id TEXT";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
