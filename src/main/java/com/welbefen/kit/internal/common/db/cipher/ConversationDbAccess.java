/*
 * Opens and maintains an SQLCipher-encrypted database holding conversation, message, contact, mail
 * contact and app-store tables. All instances share one static DatabaseHelper guarded by a
 * reference count: the constructor registers an open user, close releases it, and the helper
 * closes when the last open instance closes. getDatabase tries several passphrases in a fixed
 * order, and when a non-preferred one opens the file it rekeys the file to the preferred key. On
 * first creation the helper builds the base schema, imports data from a CONVERSATION.db file if
 * one exists, then replays every versioned upgrade step. For an existing file, onUpgrade applies
 * only the steps listed after the old version.
 */
package com.welbefen.kit.internal.common.db.cipher;

import android.content.Context;
import android.util.Log;

import com.welbefen.kit.MXKitDBCipherMigrater;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Callers construct an instance, call getDatabase, then call close. Each instance counts once
 * toward refCount, however many times getDatabase is called on it.
 */
public class ConversationDbAccess {

    /**
     * File name handed to the helper. It differs from CONVERSATION.db, the file that doDBMigrate
     * looks for and deletes.
     */
    public final static String DATABASE_NAME = "CONVERSATION_CIPHERED.db";
    /**
     * Must equal the last entry of dbVersions. onCreate upgrades from 0 to this value, and the
     * step loop in onUpgrade always runs to the end of the array whatever newVersion is.
     */
    public final static int DATABASE_VERSION = 68100000;
    /**
     * Ordered schema history. onUpgrade finds the old version here and runs the switch case for
     * each later entry. To add a migration, append a value, add a matching case, and raise
     * DATABASE_VERSION to that value. Entries 0, 1 and 2 have no case and do nothing.
     */
    private static Integer[] dbVersions = new Integer[] { 0, 1, 2, 52923, 53300, 53400, 53505, 53725, 53800, 53800001, 53800002, 60000000, 62000000,
            62100000, 62300000, 62304000, 62400000, 62600000,62700000, 64000000,64000001,64100000,66100000,66100001,67000000,68100000 };

    /**
     * Shared by all instances. It is created lazily by the constructor or by getDatabase and is
     * not cleared by close.
     */
    private static DatabaseHelper helper = null;
    /**
     * Number of instances currently open; read and written only under lock in the constructor and
     * close.
     */
    private static int refCount = 0;
    /**
     * Monitor for refCount and for helper creation in the constructor and in close.
     */
    private static Object lock = new Object();
    /**
     * Per-instance flag, so a second close, or finalize after close, does not decrement refCount
     * again.
     */
    private boolean isOpened = false;

    /**
     * Registers this instance as an open user of the shared helper. For example, two live
     * instances give refCount 2, and the helper stays open until both have called close.
     */
    public ConversationDbAccess(Context context) {
        synchronized (lock) {
            refCount++;
            isOpened = true;
            // Creating the helper inside the lock means concurrent constructors build only one
            // helper.
            if (null == helper) {
                helper = new DatabaseHelper(context);
            }
        }
    }

    /**
     * Returns a writable handle by trying passphrases in order and stopping at the first that
     * opens the file. The order is the getUniqueIdentifierByPre value, then getUniqueIdentifier,
     * then getUniqueIdentifierWithoutDeviceID, then getDBCipherKey, then the empty string. Each
     * failure is logged and swallowed, so the method returns null when all five fail.
     */
    public SQLiteDatabase getDatabase(Context context) {
        // Fallback creation done outside the lock; it does not change refCount.
        if (null == helper) {
            helper = new DatabaseHelper(context);
        }
        SQLiteDatabase db = null;
        // All four candidate keys are read up front. The log line below records the attempt
        // without the key values.
        String dbK = WBSysUtils.getDBCipherKey(context);
        String newDBK = WBSysUtils.getUniqueIdentifierByPre(context);
        String runTimeDBK = WBSysUtils.getUniqueIdentifier(context);
        String runTimeDBKey2 = WBSysUtils.getUniqueIdentifierWithoutDeviceID(context);
        MXLog.log("mxdebug", "[ConversationDbAccess][getDatabase]opening with stored and runtime keys");

        try {
            // The first choice is newDBK. When it opens the file, no key is rewritten.
            db = helper.getWritableDatabase(newDBK);
        } catch (Exception e) {
            MXLog.log("mxdebug", "ConversationDbAccess [getDatabase]newDBK e is {}", e);
            e.printStackTrace();
        }

        if (null == db) {
            try {
                // On success this key is written back with updateUniqueIdentifierByPre, so the
                // next call opens on its first attempt.
                db = helper.getWritableDatabase(runTimeDBK);
                MXLog.log("mxdebug", "[ConversationDbAccess][getDatabase] success with new runTimeDBK");
                
                //update pre with new runTimeDBK
                WBSysUtils.updateUniqueIdentifierByPre(context, runTimeDBK);
            } catch (Exception e) {
                MXLog.log("mxdebug", "ConversationDbAccess [getDatabase]runTimeDBK e is {}", e);
                e.printStackTrace();
            }
        }

        if (null == db) {
            try {
                // Same as above with the second runtime identifier. It is reached only when both
                // earlier keys failed.
                db = helper.getWritableDatabase(runTimeDBKey2);
                MXLog.log("mxdebug", "[ConversationDbAccess][getDatabase] success with new runTimeDBK2");
                
                //update pre with new runTimeDBKey2
                WBSysUtils.updateUniqueIdentifierByPre(context, runTimeDBKey2);
            } catch (Exception e) {
                MXLog.log("mxdebug", "ConversationDbAccess [getDatabase]runTimeDBK2 e is {}", e);
                e.printStackTrace();
            }
        }

        // The last two candidates are not kept. Whichever of dbK or the empty string opens the
        // file, the file is rekeyed to newDBK before it is returned.
        if (null == db) {
            try {
                db = helper.getWritableDatabase(dbK);
            } catch (Exception e) {
                MXLog.log("mxdebug", "ConversationDbAccess [getDatabase]DBK e is {}", e);
                e.printStackTrace();
            }

            if (null == db) {
                try {
                    // Final attempt with the empty string. If this also fails, the method logs and
                    // falls through to return null.
                    db = helper.getWritableDatabase("");
                    MXLog.log("mxdebug", "[ConversationDbAccess][getDatabase] success with empty success");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null != db) {
                    // changePassword rekeys the open file, and a fresh handle is then opened with
                    // newDBK, so the returned database was opened with the new key.
                    db.changePassword(newDBK);
                    return helper.getWritableDatabase(newDBK);
                } else {
                    MXLog.log("mxdebug", "[ConversationDbAccess][getDatabase]Fail!!");
                }

            } else {

                // Same rekey for the dbK case. An exception from changePassword or from the reopen
                // propagates to the caller, unlike the guarded attempts above.
                db.changePassword(newDBK);
                return helper.getWritableDatabase(newDBK);
            }

        }
        // A null here means every key failed, and callers must check for it.
        return db;
    }

    /**
     * Releases this instance's count once. When refCount reaches zero the shared helper is closed,
     * but the static reference stays, so a later constructor or getDatabase reuses that same
     * helper object.
     */
    public void close() {
        // After the first call, repeated calls return without touching refCount.
        if (!isOpened) {
            return;
        }

        synchronized (lock) {
            refCount--;
            isOpened = false;
            // The helper closes only when no other open instance remains. With refCount at 2, the
            // first close leaves the helper open.
            if (refCount <= 0 && null != helper) {
                helper.close();
            }
        }
    }

    /**
     * Releases the count of an instance that was never closed explicitly when the collector
     * finalizes it. Finalization timing is up to the collector, so explicit close is still needed
     * to release the helper promptly.
     */
    @Override
    protected void finalize() throws Throwable {
        if (isOpened) {
            close();
        }
        super.finalize();
    }

    /**
     * Open helper holding the schema. onCreate builds the base tables and then runs every upgrade
     * step, while onUpgrade runs only the steps after a known old version.
     */
    private static class DatabaseHelper extends BaseDatabaseHelper {

        /**
         * Passes the fixed file name and DATABASE_VERSION to the base helper, with null as the
         * third argument.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            MXLog.log("mxdebug", "DBStoreHelper [DatabaseHelper]Create finish");
        }

        /**
         * Builds the base schema, imports data, then calls onUpgrade from version 0, so a new file
         * ends with the same columns as an upgraded one. The import runs before the upgrade steps,
         * so it sees only the columns created here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // EXT_1 to EXT_10 are spare TEXT columns present in every table here except init_flag.
            db.execSQL("CREATE TABLE conversation_list (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "conversation_id INTEGER, " +
                    "conversation_name TEXT, " +
                    "creator_id INTEGER, " +
                    "current_user_id INTEGER, " +
                    "feed_id INTEGER, " +
                    "interlocutor_user_ids TEXT, " +
                    "last_msg_id INTEGER, " +
                    "last_msg_system TEXT, " +
                    "last_msg_sender_id INTEGER, " +
                    "last_msg_type TEXT, " +
                    "last_msg_text TEXT, " +
                    "last_msg_att_id INTEGER, " +
                    "last_msg_att_catalog TEXT, " +
                    "last_msg_att_title TEXT, " +
                    "last_msg_article_title TEXT, " +
                    "ocu_id INTEGER, " +
                    "update_at TEXT, " +
                    "msg_count INTEGER, " +
                    "unread_msg_count INTEGER, " +
                    "multi_user TEXT, " +
                    "type TEXT, " +
                    "web_url TEXT, " +
                    "api_url TEXT, " +
                    "top_at TEXT, " +
                    "display_order INTEGER, " +
                    "is_draft TEXT, " +
                    "graph_id TEXT, " +
                    "graph_json TEXT, " +
                    "last_msg_state INTEGER, " +
                    "is_notify TEXT, " +
                    "avatar_url TEXT, " +
                    "state INTEGER, " +
                    "draft_text TEXT, " +
                    "catalog_id TEXT, " +
                    "interlocutor_user_names TEXT, " +
                    "vip_user_ids TEXT, " +
                    "message_order TEXT, " +
                    "custom_key TEXT, " +
                    "EXT_1 TEXT, " +
                    "EXT_2 TEXT, " +
                    "EXT_3 TEXT, " +
                    "EXT_4 TEXT, " +
                    "EXT_5 TEXT, " +
                    "EXT_6 TEXT, " +
                    "EXT_7 TEXT, " +
                    "EXT_8 TEXT, " +
                    "EXT_9 TEXT, " +
                    "EXT_10 TEXT)");

            db.execSQL("CREATE INDEX c_id ON conversation_list(conversation_id ASC)");
            db.execSQL("CREATE INDEX u_id ON conversation_list(current_user_id ASC)");
            db.execSQL("CREATE INDEX iu_id ON conversation_list(interlocutor_user_ids ASC)");
            // This unique index allows one row per conversation_id and current_user_id pair. A
            // repeated pair is rejected or replaces the old row, depending on the conflict clause
            // of the statement that writes it.
            db.execSQL("CREATE UNIQUE INDEX conversation_key ON conversation_list(conversation_id, current_user_id)");

            db.execSQL("CREATE TABLE message_list (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "message_id INTEGER, " +
                    "conversation_id INTEGER, " +
                    "current_user_id INTEGER, " +
                    "sender_id INTEGER, " +
                    "type TEXT, " +
                    "created_at TEXT, " +
                    "message_type TEXT, " +
                    "body_text TEXT, " +
                    "article_count INTEGER, " +
                    "articles_json TEXT, " +
                    "content_type TEXT, " +
                    "file_id INTEGER, " +
                    "icon TEXT, " +
                    "name TEXT, " +
                    "size INTEGER, " +
                    "duration INTEGER, " +
                    "new_flag TEXT, " +
                    "download_url TEXT, " +
                    "open_preview_url TEXT, " +
                    "preview TEXT, " +
                    "preview_url TEXT, " +
                    "thumbnail_url TEXT, " +
                    "system TEXT, " +
                    "state TEXT, " +
                    "local_attach TEXT, " +
                    "graph_json TEXT, " +
                    "file_upload_start_index TEXT, "+
                    "original_image TEXT, " +
                    "owa_url TEXT, " +
                    "EXT_1 TEXT, " +
                    "EXT_2 TEXT, " +
                    "EXT_3 TEXT, " +
                    "EXT_4 TEXT, " +
                    "EXT_5 TEXT, " +
                    "EXT_6 TEXT, " +
                    "EXT_7 TEXT, " +
                    "EXT_8 TEXT, " +
                    "EXT_9 TEXT, " +
                    "EXT_10 TEXT)");

            db.execSQL("CREATE INDEX m_c_id ON message_list(conversation_id ASC)");
            db.execSQL("CREATE INDEX m_u_id ON message_list(current_user_id ASC)");
            // Message rows are unique per message_id and current_user_id, so the same server
            // message can be stored once for each signed-in user.
            db.execSQL("CREATE UNIQUE INDEX conversation_message_key ON message_list(message_id, current_user_id)");

            // personal_contact_list has no unique index, only the lookup indexes below on name,
            // phone and pinyin fields, so the schema does not reject duplicate person rows.
            db.execSQL("CREATE TABLE personal_contact_list (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "current_user_id INTEGER, " +
                    "person_id INTEGER, " +
                    "person_name TEXT, " +
                    "mobile_number TEXT, " +
                    "preferred_mobile TEXT, " +
                    "pinyin TEXT, " +
                    "short_pinyin TEXT, " +
                    "role_code INTEGER, " +
                    "avatar_url TEXT, " +
                    "department_name TEXT, " +
                    "email TEXT, " +
                    "work_number TEXT, " +
                    "call_phones TEXT, " +
                    "login_name TEXT, " +
                    "email_exts TEXT, " +
                    "EXT_1 TEXT, " +
                    "EXT_2 TEXT, " +
                    "EXT_3 TEXT, " +
                    "EXT_4 TEXT, " +
                    "EXT_5 TEXT, " +
                    "EXT_6 TEXT, " +
                    "EXT_7 TEXT, " +
                    "EXT_8 TEXT, " +
                    "EXT_9 TEXT, " +
                    "EXT_10 TEXT)");

            db.execSQL("CREATE INDEX pc_pn_si ON personal_contact_list(person_name ASC)");
            db.execSQL("CREATE INDEX pc_mn_si ON personal_contact_list(mobile_number ASC)");
            db.execSQL("CREATE INDEX pc_pmn_si ON personal_contact_list(preferred_mobile ASC)");
            db.execSQL("CREATE INDEX pc_py_si ON personal_contact_list(pinyin ASC)");
            db.execSQL("CREATE INDEX pc_spy_si ON personal_contact_list(short_pinyin ASC)");

            db.execSQL("CREATE TABLE ocu_info_list (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "current_user_id INTEGER, " +
                    "public_person_id INTEGER, " +
                    "person_name TEXT, " +
                    "role_code INTEGER, " +
                    "avatar_url TEXT, " +
                    "signature TEXT, " +
                    "ocu_json TEXT, " +
                    "display_order TEXT, " +
                    "ocu_type TEXT, " +
                    "EXT_1 TEXT, " +
                    "EXT_2 TEXT, " +
                    "EXT_3 TEXT, " +
                    "EXT_4 TEXT, " +
                    "EXT_5 TEXT, " +
                    "EXT_6 TEXT, " +
                    "EXT_7 TEXT, " +
                    "EXT_8 TEXT, " +
                    "EXT_9 TEXT, " +
                    "EXT_10 TEXT)");

            db.execSQL("CREATE INDEX o_p_id ON ocu_info_list(public_person_id ASC)");
            db.execSQL("CREATE INDEX o_c_id ON ocu_info_list(current_user_id ASC)");
            // One row per public_person_id and current_user_id pair.
            db.execSQL("CREATE UNIQUE INDEX ocu_info_key ON ocu_info_list(public_person_id, current_user_id)");

            db.execSQL("CREATE TABLE mail_contact_list (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT, " +
                    "address TEXT, " +
                    "user_id INTEGER, " +
                    "user_avatar TEXT, " +
                    "type TEXT, " +
                    "update_at TEXT, " +
                    "current_user_id INTEGER, " +
                    "EXT_1 TEXT, " +
                    "EXT_2 TEXT, " +
                    "EXT_3 TEXT, " +
                    "EXT_4 TEXT, " +
                    "EXT_5 TEXT, " +
                    "EXT_6 TEXT, " +
                    "EXT_7 TEXT, " +
                    "EXT_8 TEXT, " +
                    "EXT_9 TEXT, " +
                    "EXT_10 TEXT)");

            // mail_contact_list is indexed only by address.
            db.execSQL("CREATE INDEX a_i ON mail_contact_list(address ASC)");

            // appstore_app_list gets no index here. Later steps add many columns to it, including
            // appsID, categories, auth_enable, hidden, common_use, intranet_enable and depth.
            db.execSQL("CREATE TABLE appstore_app_list (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "oid INTEGER, " +
                    "type INTEGER, " +
                    "current_user_id INTEGER, " +
                    "android_launcher TEXT, " +
                    "app_id TEXT, " +
                    "description TEXT, " +
                    "avatar_url TEXT, " +
                    "is_default_install char(1), " +
                    "show_in_flipper char(1), " +
                    "name TEXT, " +
                    "version TEXT, " +
                    "version_code INTEGER, " +
                    "network_id INTEGER, " +
                    "app_order INTEGER, " +
                    "package_name TEXT, " +
                    "upgrade_info_url TEXT, " +
                    "url TEXT, " +
                    "EXT_1 TEXT, " +
                    "EXT_2 TEXT, " +
                    "EXT_3 TEXT, " +
                    "EXT_4 TEXT, " +
                    "EXT_5 TEXT, " +
                    "EXT_6 TEXT, " +
                    "EXT_7 TEXT, " +
                    "EXT_8 TEXT, " +
                    "EXT_9 TEXT, " +
                    "EXT_10 TEXT)");

            // Same columns and index pattern as personal_contact_list, with vp_ index names. The
            // steps that add permission and dept columns touch only personal_contact_list, not
            // this table.
            db.execSQL("CREATE TABLE vip_contact_list (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "current_user_id INTEGER, " +
                    "person_id INTEGER, " +
                    "person_name TEXT, " +
                    "mobile_number TEXT, " +
                    "preferred_mobile TEXT, " +
                    "pinyin TEXT, " +
                    "short_pinyin TEXT, " +
                    "role_code INTEGER, " +
                    "avatar_url TEXT, " +
                    "department_name TEXT, " +
                    "email TEXT, " +
                    "work_number TEXT, " +
                    "call_phones TEXT, " +
                    "login_name TEXT, " +
                    "email_exts TEXT, " +
                    "EXT_1 TEXT, " +
                    "EXT_2 TEXT, " +
                    "EXT_3 TEXT, " +
                    "EXT_4 TEXT, " +
                    "EXT_5 TEXT, " +
                    "EXT_6 TEXT, " +
                    "EXT_7 TEXT, " +
                    "EXT_8 TEXT, " +
                    "EXT_9 TEXT, " +
                    "EXT_10 TEXT)");

            db.execSQL("CREATE INDEX vp_pn_si ON vip_contact_list(person_name ASC)");
            db.execSQL("CREATE INDEX vp_mn_si ON vip_contact_list(mobile_number ASC)");
            db.execSQL("CREATE INDEX vp_pmn_si ON vip_contact_list(preferred_mobile ASC)");
            db.execSQL("CREATE INDEX vp_py_si ON vip_contact_list(pinyin ASC)");
            db.execSQL("CREATE INDEX vp_spy_si ON vip_contact_list(short_pinyin ASC)");

            // Single-column table with no key, written by doDBMigrate only when no CONVERSATION.db
            // file is found.
            db.execSQL("CREATE TABLE init_flag (" +
                    "is_init INTEGER)");

            doDBMigrate(db);

            // With oldVersion 0, the loop starts after index 0 and applies every unconditional
            // step. The guarded cases at 53800001, 53800002 and 62000000 are skipped because 0
            // fails their checks.
            onUpgrade(db, 0, DATABASE_VERSION);
        }

        /**
         * Applies the steps listed after oldVersion inside one transaction; newVersion is not
         * consulted. For example, oldVersion 62300000 sits at index 14, so steps run for indices
         * 15 to 25, from addConversationLastMessageRowId through addConversationFixed.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Each step method catches its own exceptions, so one failing step, such as one
                // whose column already exists, does not stop the later steps or the commit.
                db.beginTransaction();
                // an unknown old version replays every step after the first entry
                int index = 0;
                // Finds the position of oldVersion. If it is absent, index stays 0.
                for (int i = 0; i < dbVersions.length; i++) {
                    if (dbVersions[i] == oldVersion) {
                        index = i;
                        break;
                    }
                }
                // The pre-increment skips the entry equal to oldVersion, because that version's
                // changes are already in the file.
                for (; ++index < dbVersions.length;) {
                    switch (dbVersions[index]) {
                        case 52923:
                            fixAddFollowedBy(db);
                            break;
                        case 53300:
                            appCenterCategroy(db);
                            break;
                        case 53400:
                            contactPermissionSupport(db);
                            break;
                        case 53505:
                            contactDeptCodeSupport(db);
                            break;
                        case 53725:
                            fixChatInvitationConfirm(db);
                            break;
                        case 53800:
                            appCenterSize(db);
                            break;
                        // Repeats the dept columns only for files at 53800 or later. For
                        // oldVersion 53725 (index 7), both this case and the next are skipped, and
                        // only the 60000000 step repeats contactDeptCodeSupport.
                        case 53800001:
                            if (oldVersion >= 53800) {
                                contactDeptCodeSupport(db);
                            }
                            break;
                        // Runs only when oldVersion is at least 53800001. For oldVersion 53800001
                        // (index 9) it runs here, while for oldVersion 53800 the call runs once,
                        // at the previous case.
                        case 53800002:
                            if (oldVersion >= 53800001) {
                                contactDeptCodeSupport(db);
                            }
                            break;
                        // Runs for every file coming from below 60000000, and it is the only call
                        // in this range that is not guarded. When dept_code already exists, the
                        // first ALTER in contactDeptCodeSupport throws and that method's second
                        // ALTER is skipped.
                        case 60000000:
                            contactDeptCodeSupport(db);
                            messageRepair(db);
                            break;
                        // A listed oldVersion above 60000000 starts past this entry. This branch
                        // therefore fires only for an unlisted oldVersion above 60000000, which
                        // falls back to index 0 and replays everything.
                        case 62000000:
                            if (oldVersion > 60000000) {
                                contactDeptCodeSupport(db);
                                messageRepair(db);
                            }
                            break;
                        case 62100000:
                            appcenterAppauth(db);
                            break;
                        case 62300000:
                            fixChatNameModifyOnlyByAdmin(db);
                            break;
                        case 62304000:
                            addConversationLastMessageRowId(db);
                            break;
                        case 62400000:
                            appcenterAppHide(db);
                            break;
                        case 62600000:
                            conversationMessageUnread(db);
                            break;
                        case 62700000:
                            appcenterAppCommonUse(db);
                            break;
                        case 64000000:
                            addConversationSecret(db);
                            markReadSecretMessage(db);
                            break;
                        case 64000001:
                            messageAddIndex(db);
                            break;
                        case 64100000:
                            appcenterAppNetType(db);
                            break;
                        case 66100000:
                            messageLocalId(db);
                            break;
                        case 66100001:
                            messageLocalIdAddIndex(db);
                            break;
                        case 67000000:
                        	appcenterCategoryDepth(db);
                        	break;
                        case 68100000:
                            addConversationFixed(db);
                            break;
                        // The entries 0, 1 and 2 land here.
                        default:
                            break;
                    }
                }
                // Marks the batch successful before ending it, so all steps are committed
                // together.
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        
        /**
         * Adds the seq, account_id and status columns, the missing_message table and the
         * conversation version column. All statements share one try, so if an earlier one fails,
         * for example because a column already exists, none of the later ones run.
         */
        private void messageRepair(SQLiteDatabase db) {
            try {
                //message repair column
                db.execSQL("ALTER TABLE  message_list ADD COLUMN seq INTEGER not NULL DEFAULT 0");
                db.execSQL("ALTER TABLE  message_list ADD COLUMN account_id INTEGER not NULL DEFAULT 0");
                db.execSQL("ALTER TABLE  message_list ADD COLUMN status INTEGER not NULL DEFAULT 0");
                //missing message table
                db.execSQL("CREATE TABLE  missing_message ("
                        + "account_id INTEGER, "
                        + "seq INTEGER"
                        + ")");
                // missing_message allows only one row per seq value, whatever its account_id.
                db.execSQL("CREATE UNIQUE INDEX missing_message_key ON missing_message(seq)");
                //conversation message sync version 
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN version INTEGER not NULL DEFAULT 0");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "messageRepair error!");
                e.printStackTrace();
            }
        }
        
        /**
         * The NOT NULL column needs a default to be added to a table that already has rows.
         * Existing apps read the text 'false'.
         */
        private void appcenterAppauth(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN auth_enable TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }
        
        /**
         * Same pattern as auth_enable: existing rows get hidden = 'false'.
         */
        private void appcenterAppHide(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN hidden TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }
        
        /**
         * Fix add followed_by column
         * 
         * @param db
         */
        private void fixAddFollowedBy(SQLiteDatabase db) {
            // followed_by_current is nullable, so existing rows read NULL until written.
            try {
                db.execSQL("ALTER TABLE  ocu_info_list ADD COLUMN followed_by_current TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "fixAddFollowedBy error!");
                e.printStackTrace();
            }
        }
        
        /**
         * Fix app center category
         * 
         * @param db
         */
        private void appCenterCategroy(SQLiteDatabase db) {
            // The four ALTERs share one try, so a failure on any of them skips the ones after it.
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN appsID TEXT");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN bundled_install char(1)");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN categories TEXT");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN flipper_avatar_url TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "appCenterCategroy error!");
                e.printStackTrace();
            }
        }
        
        private void appCenterSize(SQLiteDatabase db){
            try {
                // The fingerprint and size are stored as TEXT, not as numbers.
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN max_version_fingerprint TEXT");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN max_version_size TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "appCenterCategroy error!");
                e.printStackTrace();
            }
        }
        
        /**
         * Support contact permission
         * 
         * @param db
         */
        public void contactPermissionSupport(SQLiteDatabase db) {
            try {
                // permission is a nullable INTEGER, so existing contacts read NULL.
                db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN permission INTEGER");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "personal_contact_list upgrade  error!");
                e.printStackTrace();
            }
        }
        
        /**
         * Called from several upgrade cases. A repeat call throws on the first ALTER and is
         * logged, leaving the table unchanged.
         */
        public void contactDeptCodeSupport(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN dept_code TEXT");
                db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN dept_id INTEGER");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "personal_contact_list upgrade  error!");
                e.printStackTrace();
            }
        }
        
        /**
         * Fix chat invitation confirmation
         * 
         * @param db
         */
        private void fixChatInvitationConfirm(SQLiteDatabase db) {
            try {
                // invite_confirm is added as nullable TEXT, with no default.
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN invite_confirm TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }
        
        /**
         * Fix change chat name modify only by admin
         * 
         * @param db
         */
        private void fixChatNameModifyOnlyByAdmin(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN only_admin_change_name TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade only_admin_change_name error!");
                e.printStackTrace();
            }
        }
        
        private void addConversationLastMessageRowId(SQLiteDatabase db) {
            try {
                // NOT NULL DEFAULT 0 gives every existing conversation a last_msg_row_id of 0.
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN last_msg_row_id INTEGER not NULL DEFAULT 0");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade last_msg_row_id error!");
                e.printStackTrace();
            }
        }
        
        /**
         * Adds the unread column and the message_marker_list table. If the ALTER fails, the table
         * and its index are not created.
         */
        private void conversationMessageUnread(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  message_list ADD COLUMN unread TEXT");
                //read message marker
                db.execSQL("CREATE TABLE  message_marker_list ("
                        + "message_id INTEGER, "
                        + "current_user_id INTEGER"
                        + ")");
                // The unique key is message_id alone, so there is one marker row per message id
                // regardless of current_user_id.
                db.execSQL("CREATE UNIQUE INDEX message_marker_key ON message_marker_list(message_id)");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade unread error!");
                e.printStackTrace();
            }
        }
        
        /**
         * add secret chat
         * @param db
         */
        public void addConversationSecret(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN is_secret_chat TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "add conversation secret upgrade error!");
                e.printStackTrace();
            }
        }

        /**
         * add secret message
         * @param db
         */
        public void markReadSecretMessage(SQLiteDatabase db) {
            try {
                // Failures here are only logged, with no stack trace. If the first ALTER fails,
                // is_secret_chat is not added to message_list.
                db.execSQL("ALTER TABLE message_list ADD COLUMN mark_read_time char(20)");
                db.execSQL("ALTER TABLE message_list ADD COLUMN is_secret_chat TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "add conversation message secret upgrade error!");
            }
        }
        
        private void appcenterAppCommonUse(SQLiteDatabase db) {
            try {
                // Existing rows get common_use = 'Y', unlike the 'false' defaults used by
                // auth_enable and hidden.
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN common_use TEXT not NULL DEFAULT 'Y'");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }
        
        /**
         * add appcenter net type
         * @param db
         */
        public void appcenterAppNetType(SQLiteDatabase db) {
            try {
                // Both network flags are nullable TEXT. If the first ALTER fails, the second is
                // skipped.
                db.execSQL("ALTER TABLE appstore_app_list ADD COLUMN intranet_enable TEXT");
                db.execSQL("ALTER TABLE appstore_app_list ADD COLUMN internet_enable TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "add conversation message secret upgrade error!");
            }
        }

        /**
         * message table add index
         * @param db
         */
        private void messageAddIndex(SQLiteDatabase db) {
            try {
                // Composite index on conversation_id and current_user_id, alongside the
                // single-column m_c_id and m_u_id indexes from onCreate.
                db.execSQL("CREATE INDEX m_c_u_id ON message_list (conversation_id,current_user_id);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade m_c_u_id error!");
                e.printStackTrace();
            }
        }

        private void messageLocalId(SQLiteDatabase db) {
            try {
                // local_id is added without an index. The next listed version, 66100001, adds
                // m_l_u_id on it.
                db.execSQL("ALTER TABLE message_list ADD COLUMN local_id TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    	private void appcenterCategoryDepth(SQLiteDatabase db){
    		try{
    			// depth is a nullable INTEGER, and failures are only logged.
    			db.execSQL("ALTER TABLE appstore_app_list ADD COLUMN depth INTEGER");
    		}catch(Exception e){
    			MXLog.e("ConversationDbAccess","add conversation message secret upgrade error!");
    		}
    	}

        /**
         * message table add index
         * @param db
         */
        private void messageLocalIdAddIndex(SQLiteDatabase db) {
            try {
                // Composite index on local_id and current_user_id for lookups by local id.
                db.execSQL("CREATE INDEX m_l_u_id ON message_list (local_id,current_user_id);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade m_l_u_id error!");
                e.printStackTrace();
            }
        }

        /**
         * Called only from onCreate. If CONVERSATION.db exists, its data is copied into the new
         * encrypted database, the base helper's mProgressDialog is dismissed if showing, and the
         * file is deleted. Otherwise a row with is_init 1 is written.
         */
        private void doDBMigrate(SQLiteDatabase db) {
            Log.e("MXKitDBCipherMigrater", "[doDBMigrate]");

            if (WBSysUtils
                    .checkDBExists("CONVERSATION.db")) {
                // Uses the base helper's context and the same db handle that onCreate is filling,
                // before any upgrade step has run.
                MXKitDBCipherMigrater.migrateConversationDB(context, db);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The file is deleted only after migrateConversationDB returns. This method has no
                // catch, so an exception from the migration propagates out of onCreate and the
                // file stays.
                WBSysUtils.clearDBFile("CONVERSATION.db");
            } else {
                // init_flag has no unique key, so INSERT OR REPLACE never conflicts and simply
                // adds one row.
                db.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
            }

        }

        private void addConversationFixed(SQLiteDatabase db) {
            try {
                // This column belongs to the last step, matching DATABASE_VERSION 68100000.
                // Failures are only logged.
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN fixed TEXT");
            } catch (Exception e) {
                MXLog.e("ConversationDbAccess","add conversation message fixed upgrade error!");
            }
        }
    }
}
