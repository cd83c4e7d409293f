package com.welbefen.kit.internal.common.db.cipher;

import android.app.ProgressDialog;
import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The kit's helper for its encrypted databases: subclasses keep the context they were made with,
 * and the progress dialog a migration of an old database shows, if any.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    protected Context context;

    protected ProgressDialog mProgressDialog;

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }
}
