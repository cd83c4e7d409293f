/*
 * Opens the encrypted local person cache database through one static helper shared by every
 * instance, counting open instances so the helper closes only when the last one closes.
 * getDatabase tries a fixed sequence of cipher keys and stores whichever identifier-based key
 * succeeds. When only one of the last two keys opens the file, it re-encrypts the file under
 * newDBK. On first creation the helper builds the person table, its unique index and an init flag
 * table. It then fills them from an older database file if one exists, or else from a serialized
 * person map. Upgrading from version 1 adds the role_code column.
 */
package com.welbefen.kit.internal.common.cache.cipher;

import android.content.Context;
import android.util.Log;

import com.welbefen.kit.MXKitDBCipherMigrater;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.BaseDatabaseHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class CacheDbAccess {

	@SuppressWarnings("unused")
	private static final String TABLE_CACHE_PERSON_LIST = "cache_person_list";

	public static final String DATABASE_NAME = "LOCALCACHE_CIPHERED.db";

	public static final int DATABASE_VERSION = 2;

	/**
	 * Per-instance flag that makes close() decrement refCount at most once for this object, even
	 * if close() is called again or finalize runs later.
	 */
	private boolean isOpened = false;

	/**
	 * Shared by all instances and created by the first constructor call; getDatabase assumes a
	 * constructor has already run.
	 */
	private static DatabaseHelper helper = null;

	private static Object lock = new Object();

	/**
	 * Number of instances opened and not yet closed, guarded by lock; the helper is closed when it
	 * falls to zero or below.
	 */
	private static int refCount = 0;

	public CacheDbAccess(Context context) {
		synchronized (lock) {
			refCount++;
			isOpened = true;
			if (helper == null) {
				helper = new DatabaseHelper(context);
			}
		}
	}

	/**
	 * Keys are tried in a fixed order: newDBK, runTimeDBK, runTimeDBK2, dbK, then the empty key.
	 * The first that opens the database wins, and null is returned only if all five fail.
	 */
	public SQLiteDatabase getDatabase(Context context) {
		SQLiteDatabase db = null;
		String dbK = WBSysUtils.getDBCipherKey(context);
		String newDBK = WBSysUtils.getUniqueIdentifierByPre(context);
		String runTimeDBK = WBSysUtils.getUniqueIdentifier(context);
		String runTimeDBK2 = WBSysUtils.getUniqueIdentifierWithoutDeviceID(context);
		MXLog.log("mxdebug", "[CacheDbAccess][getDatabase]trying cipher keys");
		try {
			db = helper.getWritableDatabase(newDBK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (db == null) {
			try {
				db = helper.getWritableDatabase(runTimeDBK);
				MXLog.log("mxdebug", "[CacheDbAccess][getDatabase] success with new runTimeDBK");
				// Records the key that worked under the stored identifier, so the next call
				// succeeds on its first attempt with newDBK.
				WBSysUtils.updateUniqueIdentifierByPre(context, runTimeDBK);
			} catch (Exception e) {
				e.printStackTrace();
				MXLog.log("mxdebug", "[CacheDbAccess][getDatabase]use DBR  Exception is {}", e);
			}
		}
		if (db == null) {
			try {
				db = helper.getWritableDatabase(runTimeDBK2);
				MXLog.log("mxdebug", "[CacheDbAccess][getDatabase] success with new runTimeDBK2");
				WBSysUtils.updateUniqueIdentifierByPre(context, runTimeDBK2);
			} catch (Exception e) {
				e.printStackTrace();
				MXLog.log("mxdebug", "[CacheDbAccess][getDatabase]use DBR2  Exception is {}", e);
			}
		}
		if (db == null) {
			try {
				db = helper.getWritableDatabase(dbK);
				MXLog.log("mxdebug", "[CacheDbAccess][getDatabase] success with new dbK success");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (db == null) {
				try {
					db = helper.getWritableDatabase("");
					MXLog.log("mxdebug", "[CacheDbAccess][getDatabase] success with empty success");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (db != null) {
					// The database opened, but under a key other than newDBK, so it is re-keyed
					// and then reopened. The caller gets a handle keyed by newDBK, and later calls
					// succeed on their first attempt.
					db.changePassword(newDBK);
					return helper.getWritableDatabase(newDBK);
				} else {
					MXLog.log("mxdebug", "[CacheDbAccess][getDatabase]Fail!!");
				}
			} else {
				db.changePassword(newDBK);
				return helper.getWritableDatabase(newDBK);
			}
		} else {
			return db;
		}
		return null;
	}

	public void close() {
		if (isOpened == false) {
			return;
		}
		synchronized (lock) {
			refCount--;
			isOpened = false;
			// Closing the shared helper here affects every other instance, so it waits until no
			// open instance remains.
			if (refCount <= 0 && helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * Releases this instance's reference if the caller never called close().
	 */
	protected void finalize() throws Throwable {
		if (isOpened) {
			close();
		}
		super.finalize();

	}

	private static class DatabaseHelper extends BaseDatabaseHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file is new. The unique index on person_id makes the INSERT
		 * OR REPLACE in saveCachePerson overwrite an existing row for the same person instead of
		 * adding a second one.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 用户person缓存表
			String CREATE_TABLE = "CREATE TABLE cache_person_list ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "person_id INTEGER, "
					+ "name TEXT, " + "pinyin TEXT, " + "short_pinyin TEXT, "
					+ "avatar_url TEXT, " + "login_name TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, "
					+ "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "role_code INTEGER" + ")";
			db.execSQL(CREATE_TABLE);

			// 用户person缓存表 索引
			CREATE_TABLE = "CREATE UNIQUE INDEX c_p_id_key ON cache_person_list(person_id)";
			db.execSQL(CREATE_TABLE);
			// 初始化标记表
			CREATE_TABLE = "CREATE TABLE init_flag (is_init INTEGER)";
			db.execSQL(CREATE_TABLE);

			doDBMigrate(db);

		}

		/**
		 * Uses the migrater when the older LOCALCACHE.db file exists, then dismisses any showing
		 * progress dialog and deletes that file. Otherwise it imports persons from the serialized
		 * object store.
		 */
		private void doDBMigrate(SQLiteDatabase db) {

			if (WBSysUtils.checkDBExists("LOCALCACHE.db")) {
				
				MXKitDBCipherMigrater.migrateCacheDB(context, db);
				
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				WBSysUtils.clearDBFile("LOCALCACHE.db");
			} else {
				migratePersonCache(db, context);
			}
		}

		/**
		 * Copies only entries with a non-null person, a positive id and a non-empty name. It
		 * deletes both stored objects afterwards, even when the map was null or empty, and then
		 * writes the init flag row.
		 */
		@SuppressWarnings("unchecked")
		public void migratePersonCache(SQLiteDatabase db, Context context) {

			HashMap<Object, WBPersonPO> personsFromFile = (HashMap<Object, WBPersonPO>) WBSysUtils
					.readObj("persons");
			
			if (personsFromFile != null && !personsFromFile.isEmpty()) {
				for (Map.Entry<Object, WBPersonPO> entry : personsFromFile.entrySet()) {
					WBPersonPO person = entry.getValue();
					if (person != null && person.getId() > 0 && person.getName() != null
							&& !"".equals(person.getName())) {
						saveCachePerson(db, person);
					}
				}
			}

			WBSysUtils.deleteObj("persons");
			WBSysUtils.deleteObj("relate_persons");
			writeSQLToOpenDB(db);
		}

		public void saveCachePerson(SQLiteDatabase db, WBPersonPO person) {
			CachePerson cachePerson = new CachePerson();
			cachePerson.setPersonID(person.getId());
			cachePerson.setName(person.getName());
			cachePerson.setPinyin(person.getPinyin());
			cachePerson.setShort_pinyin(person.getShort_pinyin());
			cachePerson.setAvatar_url(person.getAvatar_urlForDB());
			cachePerson.setLogin_name(person.getLogin_name());
			cachePerson.setRole_code(person.getRole_code());

			saveCachePerson(db, cachePerson);

		}

		/**
		 * The person goes into the in-memory holder before the insert, so it stays cached there
		 * even if the SQL insert fails and is only logged. Because REPLACE deletes a conflicting
		 * row before inserting, EXT_1 to EXT_5 of a replaced row end up NULL.
		 */
		public void saveCachePerson(SQLiteDatabase db, CachePerson cachePerson) {

			MXPersonCacheHolder.getInstance().putCachePerson(cachePerson);

			Log.i("test_role", "access|name:" + cachePerson.getLogin_name() + "|rolecode:"
					+ cachePerson.getRole_code());

			try {
				db.execSQL(
						"INSERT OR REPLACE INTO cache_person_list (person_id, name, pinyin, short_pinyin, avatar_url, login_name, role_code) VALUES (?, ?, ?, ?, ?, ?, ?)",
						new String[] { String.valueOf(cachePerson.getPersonID()),
								cachePerson.getName(), cachePerson.getPinyin(),
								cachePerson.getShort_pinyin(), cachePerson.getAvatarUrlForDB(),
								cachePerson.getLogin_name(),
								String.valueOf(cachePerson.getRole_code()) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void writeSQLToOpenDB(SQLiteDatabase db) {
			try {
				db.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only oldVersion 1 has a step. Any other old version commits an empty transaction without
		 * changing the schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				db.beginTransaction();
				switch (oldVersion) {
				case 1:
					addRoleCode(db);
					break;
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void addRoleCode(SQLiteDatabase db) {

			try {
				// NOT NULL DEFAULT 0 gives every existing row a role_code of 0.
				db.execSQL("ALTER TABLE  cache_person_list ADD COLUMN " + "role_code INTEGER not NULL DEFAULT 0");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	}

}
