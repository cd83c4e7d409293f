/*
 * Gives the push module one shared access point to the SQLCipher message database, keyed by a
 * per-device identifier. Each public operation opens the database through getSQLiteDataBase, which
 * counts users and opens only for the first, and releases it through closeSQLiteDatabase, which
 * closes it when the count returns to zero. Single statements, inserts, deletes and queries
 * serialize on lock, while the batch methods serialize their transactions on a one-permit
 * semaphore. query leaves its open count held until close() is called.
 */
package com.welbefen.kit.internal.core.push.cipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

public class MqttMessageDbAccess implements IMqttSQLiteOperate {

    public static final String DATABASE_NAME = "MQTT_PUSH_MSG_CIPHERED.db";

    public static final int DATABASE_VERSION = 2;
    public static final String TABLE_NAME = "mqtt_message_cache_list";

    /**
     * Reassigned on every getSQLiteProxy call, but MqttDBOpenHelper.getInstance hands back the
     * same helper each time.
     */
    private static MqttDBOpenHelper helper;

    private SQLiteDatabase db;

    /**
     * Only the cursor from the most recent query is kept, and close() closes just that one.
     */
    private Cursor cursor;

    private Semaphore semaphoreTransaction = new Semaphore(1);

    private static MqttMessageDbAccess proxy = null;

    /**
     * Number of current users of db; the database is opened when it goes from 0 to 1 and closed
     * when it drops back to 0.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private Object lock = new Object();

    private MqttMessageDbAccess() {
    }

    public static MqttMessageDbAccess getSQLiteProxy(Context context) {
        helper = MqttDBOpenHelper.getInstance(context, DATABASE_NAME, DATABASE_VERSION);
        if (proxy == null) {
            synchronized (MqttMessageDbAccess.class) {
                if (proxy == null) {
                    proxy = new MqttMessageDbAccess();
                }
            }
        }
        return proxy;
    }

    private synchronized SQLiteDatabase getSQLiteDataBase(Context context) {
        // Callers after the first get the already open db field back without reopening.
        if (mOpenCounter.incrementAndGet() == 1) {

            String dbPassword = WBSysUtils.getUniqueIdentifierByPre(context);
            SQLiteDatabase tempDatabase = null;
            try {
                tempDatabase = helper.getWritableDatabase(dbPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Opening with the derived password failed, so the file is tried with an empty
            // password, rekeyed to dbPassword with changePassword and reopened with it; if that
            // also fails db becomes null while the counter stays raised.
            if (tempDatabase == null) {
                // fall back to an unencrypted database and encrypt it
                try {
                    tempDatabase = helper.getWritableDatabase("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != tempDatabase) {
                    tempDatabase.changePassword(dbPassword);
                    db = helper.getWritableDatabase(dbPassword);
                } else {
                    db = null;
                }

            } else {
                // On the normal path the password is rewritten with its current value and the
                // database is reopened with it.
                tempDatabase.changePassword(dbPassword);
                db = helper.getWritableDatabase(dbPassword);
            }
        }
        return db;
    }

    private synchronized void closeSQLiteDatabase() {
        if (mOpenCounter.decrementAndGet() == 0 && null != db) {
            // Closing database
            db.close();
        }
    }

    /**
     * Returns true when the statement ran and false when it threw; the finally block releases the
     * open count in both cases.
     */
    @Override
    public boolean execSQL(String sql) {
        synchronized (lock) {
            db = getSQLiteDataBase(ContextProvider.getContext());
            try {
                db.execSQL(sql);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeSQLiteDatabase();
            }
            return false;
        }

    }

    /**
     * Runs every statement in one transaction: the first failure skips the rest, rolls all of them
     * back and returns false.
     */
    @Override
    public boolean execSQLList(List<String> execSqls) {
        db = getSQLiteDataBase(ContextProvider.getContext());
        boolean result = false;
        try {
            semaphoreTransaction.acquire();
            db.beginTransaction();

            Iterator<String> itr = execSqls.iterator();
            while (itr.hasNext()) {
                db.execSQL(itr.next());
            }

            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            semaphoreTransaction.release();
            closeSQLiteDatabase();
        }
        return result;
    }

    /**
     * Each array holds a check query and up to two statements: if the integer in the first column
     * of the query's first row is 0, element 1 runs, otherwise element 2 runs, and an empty or
     * absent statement is skipped. For example a count query with an insert and an update inserts
     * when the count is 0 and updates otherwise. All arrays share one transaction, and any
     * exception rolls it back and returns false.
     */
    @Override
    public boolean execSQLs(List<String[]> execSqls) {
        db = getSQLiteDataBase(ContextProvider.getContext());
        boolean result = false;
        try {
            semaphoreTransaction.acquire();
            db.beginTransaction();

            Iterator<String[]> itr = execSqls.iterator();
            while (itr.hasNext()) {
                String[] tempSqlStrings = itr.next();
                String checkString = tempSqlStrings[0];
                Cursor c = db.rawQuery(tempSqlStrings[0], null);
                c.moveToFirst();
                int exist = c.getInt(0);
                c.close();
                if (exist == 0) {
                    if (tempSqlStrings[1] != null && tempSqlStrings[1].length() > 0) {
                        String doString = tempSqlStrings[1];
                        db.execSQL(tempSqlStrings[1]);
                    }
                } else {
                    if (tempSqlStrings.length > 2) {
                        if (tempSqlStrings[2] != null && tempSqlStrings[2].length() > 0) {
                            String doString = tempSqlStrings[2];
                            db.execSQL(tempSqlStrings[2]);
                        }
                    }

                }
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            semaphoreTransaction.release();
            closeSQLiteDatabase();
        }
        return true;
    }

    /**
     * Each statement's exception is swallowed on its own, the transaction is always marked
     * successful and the result is always true, so statements that ran are committed even when
     * others failed.
     */
    @Override
    public boolean execSQLIgnoreError(List<String> execSqls) {
        db = getSQLiteDataBase(ContextProvider.getContext());

        try {
            semaphoreTransaction.acquire();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        db.beginTransaction();

        Iterator<String> itr = execSqls.iterator();
        while (itr.hasNext()) {
            try {
                db.execSQL(itr.next());
            } catch (Exception e) {
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        semaphoreTransaction.release();
        closeSQLiteDatabase();
        return true;
    }

    @Override
    public Cursor query(String sql) {
        return query(sql, null);
    }

    /**
     * The open count taken here is not released; the caller must call close() when done with the
     * cursor. Returns null when the database could not be opened.
     */
    @Override
    public Cursor query(String sql, String[] args) {
        synchronized (lock) {
            db = getSQLiteDataBase(ContextProvider.getContext());
            if (db == null || !db.isOpen()) {
                return null;
            }
            cursor = db.rawQuery(sql, args);
            return cursor;
        }
    }

    @Override
    public void close() {

        if (null != cursor)
            cursor.close();
        closeSQLiteDatabase();
    }

    /**
     * Returns the row id from insert, or 0 if insert threw.
     */
    @Override
    public long insert(String table, String columnName, ContentValues values) {
        synchronized (lock) {
            db = getSQLiteDataBase(ContextProvider.getContext());
            try {
                return db.insert(table, columnName, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeSQLiteDatabase();
            }
            return 0L;
        }
    }

    /**
     * Returns the number of rows deleted, or 0 if delete threw.
     */
    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            db = getSQLiteDataBase(ContextProvider.getContext());
            try {
                return db.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeSQLiteDatabase();
            }
            return 0;
        }
    }
}
