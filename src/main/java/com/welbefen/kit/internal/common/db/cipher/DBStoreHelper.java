/*
 * Stores the kit's local chat and directory data in one SQLCipher database and maps kit beans to
 * and from its rows. The data covers conversations, messages, followed OCU owners, personal and
 * VIP contacts, recent mail addresses, app-store entries, missing message seqs and pending read
 * marks. A static singleton holds the ConversationDbAccess opener, the open SQLiteDatabase and the
 * application Context, and getInstance must run before any other call. Most public methods lock
 * the shared uniqueInstance monitor, then build ContentValues with a private put* mapper or
 * rebuild beans from a cursor with the matching get* mapper. Every statement goes through the
 * private rawQuery, insert, update, delete and execSQL wrappers near the end, and writes return -1
 * when isDBUnReday() finds the file missing, the connection null or read-only. close() clears all
 * static state, so the next getInstance reopens everything from scratch.
 */
package com.welbefen.kit.internal.common.db.cipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.wheel.Common;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DBStoreHelper {

	/**
	 * Table names used throughout; several queries near the end of the class write message_list
	 * literally instead of using TABLE_CONVERSATION_MESSAGE_LIST, so renaming that table means
	 * editing those SQL strings as well.
	 */
	private static final String TABLE_CONVERSATION_LIST = "conversation_list";

	private static final String TABLE_CONVERSATION_MESSAGE_LIST = "message_list";

	private static final String TABLE_PERSONAL_CONTACT_LIST = "personal_contact_list";

	private static final String TABLE_OCUOWNER_LIST = "ocu_info_list";

	private static final String TABLE_VIP_CONTACT_LIST = "vip_contact_list";

	private static final String TABLE_MAIL_ADDRESS_RECENT = "mail_contact_list";

	private static final String TABLE_APPSTORE_APP_LIST = "appstore_app_list";

	private static final String TABLE_MISSING_MESSAGE = "missing_message";

	private static final String TABLE_MESSAGE_MARKER_LIST = "message_marker_list";

	/**
	 * The one connection used for both reads and writes. getInstance opens it, rawQuery reopens it
	 * when it is null, and close() closes it and sets it to null.
	 */
	private static SQLiteDatabase mWriteDatabase = null;

	/**
	 * Application context, replaced on every getInstance call and set to null by close(); used for
	 * preferences, resource strings and the ResourceUtil config flags read while storing apps.
	 */
	private static Context mContext;

	/**
	 * Opener that produces mWriteDatabase; rawQuery creates a new one if close() has cleared it.
	 */
	private static ConversationDbAccess db;

	private static DBStoreHelper sStoreHelper;

	private boolean flag = false;

	// 获取单例
	public static DBStoreHelper getInstance(Context context) {

		// Assigned before the null check, so every caller refreshes the shared context even when
		// the helper already exists; only getApplicationContext() is kept, never the caller's own
		// Context.
		mContext = context.getApplicationContext();

		// Double-checked creation under uniqueInstance: the outer test skips the lock once the
		// helper exists, the inner test stops a second thread that waited on the lock from
		// building another helper and connection.
		if (sStoreHelper == null) {
			synchronized (uniqueInstance) {
				if (sStoreHelper == null) {
					sStoreHelper = new DBStoreHelper();

					db = new ConversationDbAccess(mContext);

					// The connection is opened once here and shared by every later call until
					// close().
					mWriteDatabase = db.getDatabase(mContext);

					try {
						sStoreHelper.execSQL("PRAGMA synchronous = OFF");
					} catch (Exception e) {
						MXLog.log("mxpush", "[DBStoreHelper]DBStoreHelper instance error!");
						MXLog.e("DBStoreHelper", e);
					}
				}
			}
		}
		return sStoreHelper;
	}

	// 私有构造，只能通过getInstance获取
	private DBStoreHelper() {

	}

	/**
	 * Lock shared by getInstance, close and nearly every public method. Java monitors are
	 * reentrant, so locked methods such as updateCategoryAppsOrder, updateAppList and
	 * getConversationTotalUnreadMessageCount can call other locked methods (queryAppById,
	 * queryCatalogConversationList) while already holding it.
	 */
	private static final Object uniqueInstance = new Object();

	/**
	 * 关闭数据库
	 */
	public void close() {

		// Taken so that no locked query is running on the connection while it is being closed.
		synchronized (uniqueInstance) {

			if (db != null) {
				// The opener is closed and cleared first, then the connection it produced; after
				// this block every static field is null and the next getInstance builds a new
				// helper and reopens the database.
				db.close();
				db = null;
			}

			if (mWriteDatabase != null) {
				mWriteDatabase.close();
				mWriteDatabase = null;
			}

			sStoreHelper = null;

			mContext = null;
		}

	}

	/**
	 * 将Conversation转换成ContentValues
	 */
	private void putConversationValues(Conversation conversation, ContentValues values) {
		// Copies every persisted Conversation field to its column. The boolean flags someoneAtMe
		// and forbid_exit are stored as "true"/"false" text in EXT_1 and EXT_2, which
		// getConversationValues turns back into booleans with Boolean.parseBoolean.
		values.put("conversation_id", conversation.getConversation_id());
		values.put("conversation_name", conversation.getConversation_name());
		values.put("creator_id", conversation.getCreator_id());
		values.put("current_user_id", conversation.getCurrent_user_id());
		values.put("feed_id", conversation.getFeed_id());
		values.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
		values.put("last_msg_id", conversation.getLast_msg_id());
		values.put("last_msg_system", conversation.getLast_msg_system());
		values.put("last_msg_sender_id", conversation.getLast_msg_sender_id());
		values.put("last_msg_type", conversation.getLast_msg_type());
		values.put("last_msg_text", conversation.getLast_msg_text());
		values.put("last_msg_att_id", conversation.getLast_msg_att_id());
		values.put("last_msg_att_catalog", conversation.getLast_msg_att_catalog());
		values.put("last_msg_att_title", conversation.getLast_msg_att_title());
		values.put("last_msg_article_title", conversation.getLast_msg_article_title());
		values.put("ocu_id", conversation.getOcu_id());
		values.put("update_at", conversation.getUpdate_at());
		values.put("msg_count", conversation.getMsg_count());
		values.put("unread_msg_count", conversation.getUnread_messages_count());
		values.put("multi_user", conversation.getMulti_user());
		values.put("type", conversation.getType());
		values.put("web_url", conversation.getWeb_url());
		values.put("api_url", conversation.getApi_url());
		values.put("top_at", conversation.getTop_at());
		values.put("display_order", conversation.getDisplay_order());
		values.put("is_secret_chat", conversation.getIs_secret_chat());
		values.put("is_draft", conversation.getDraft());
		// graph_id, graph_json and catalog_id are only put when non-empty, so an insert leaves
		// them NULL. The unread-count queries rely on catalog_id is null to tell uncatalogued
		// conversations apart, and a caller that reuses one ContentValues must clear it first or
		// the previous conversation's values for these keys remain.
		if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id())) {
			values.put("graph_id", conversation.getGraph_id());
		}
		if (conversation.getGraph_json() != null && !"".equals(conversation.getGraph_json())) {
			values.put("graph_json", conversation.getGraph_json());
		}
		values.put("last_msg_state", conversation.getLast_msg_state());
		values.put("is_notify", conversation.getNotify());
		values.put("avatar_url", conversation.getAvatar_url());
		values.put("state", conversation.getState());
		values.put("invite_confirm", conversation.getInvite_confirm());
		values.put("only_admin_change_name", conversation.getOnly_admin_change_name());
		values.put("draft_text", conversation.getDraftText());
		if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id())) {
			values.put("catalog_id", conversation.getCategory_id());
		}
		values.put("interlocutor_user_names", conversation.getInterlocutor_user_name());
		values.put("vip_user_ids", conversation.getVip_ids());
		values.put("message_order", conversation.getMessage_order());
		values.put("custom_key", conversation.getCustom_key());
		// Written as text ("true"/"false"), matching the reads in getConversationValues and the
		// standalone updateConversationAtme methods.
		values.put("EXT_1", String.valueOf(conversation.isSomeoneAtMe()));
		values.put("version", conversation.getVersion());
		values.put("EXT_2", String.valueOf(conversation.isForbid_exit()));
		values.put("fixed", conversation.getFixed());
	}

	/**
	 * convert to Conversation
	 */
	private void getConversationValues(Conversation conversation, Cursor c) {
		// Reads columns by name, so the cursor must come from a SELECT * on conversation_list;
		// every column named here has to exist in that table.
		conversation.setId(c.getInt(c.getColumnIndex("id")));
		conversation.setConversation_id(c.getInt(c.getColumnIndex("conversation_id")));
		conversation.setConversation_name(c.getString(c.getColumnIndex("conversation_name")));
		conversation.setCreator_id(c.getInt(c.getColumnIndex("creator_id")));
		conversation.setCurrent_user_id(c.getInt(c.getColumnIndex("current_user_id")));
		conversation.setFeed_id(c.getInt(c.getColumnIndex("feed_id")));
		conversation.setInterlocutor_user_ids(c.getString(c.getColumnIndex("interlocutor_user_ids")));
		conversation.setLast_msg_id(c.getInt(c.getColumnIndex("last_msg_id")));
		conversation.setLast_msg_system(c.getString(c.getColumnIndex("last_msg_system")));
		conversation.setLast_msg_sender_id(c.getInt(c.getColumnIndex("last_msg_sender_id")));
		conversation.setLast_msg_type(c.getString(c.getColumnIndex("last_msg_type")));
		conversation.setLast_msg_text(c.getString(c.getColumnIndex("last_msg_text")));
		conversation.setLast_msg_att_id(c.getInt(c.getColumnIndex("last_msg_att_id")));
		conversation.setLast_msg_att_catalog(c.getString(c.getColumnIndex("last_msg_att_catalog")));
		conversation.setLast_msg_att_title(c.getString(c.getColumnIndex("last_msg_att_title")));
		conversation.setLast_msg_article_title(c.getString(c.getColumnIndex("last_msg_article_title")));
		conversation.setOcu_id(c.getInt(c.getColumnIndex("ocu_id")));
		conversation.setUpdate_at(c.getString(c.getColumnIndex("update_at")));
		conversation.setMsg_count(c.getInt(c.getColumnIndex("msg_count")));
		conversation.setUnread_messages_count(c.getInt(c.getColumnIndex("unread_msg_count")));
		conversation.setMulti_user(c.getString(c.getColumnIndex("multi_user")));
		conversation.setType(c.getString(c.getColumnIndex("type")));
		conversation.setWeb_url(c.getString(c.getColumnIndex("web_url")));
		conversation.setApi_url(c.getString(c.getColumnIndex("api_url")));
		conversation.setTop_at(c.getString(c.getColumnIndex("top_at")));
		conversation.setDisplay_order(c.getInt(c.getColumnIndex("display_order")));
		conversation.setDraft(c.getString(c.getColumnIndex("is_draft")));
		conversation.setGraph_id(c.getString(c.getColumnIndex("graph_id")));
		conversation.setGraph_json(c.getString(c.getColumnIndex("graph_json")));
		// Called right after graph_id and graph_json have been filled from this row.
		conversation.convertGraphInfo();
		conversation.setLast_msg_state(c.getInt(c.getColumnIndex("last_msg_state")));
		String is_notify = c.getString(c.getColumnIndex("is_notify"));
		// An empty or NULL is_notify is read as "true", so rows written without a notify value
		// count as notifying in the unread totals and in isNotify checks.
		if (is_notify == null || "".equals(is_notify)) {
			is_notify = "true";
		}
		conversation.setNotify(is_notify);
		conversation.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
		conversation.setState(c.getInt(c.getColumnIndex("state")));
		conversation.setInvite_confirm(c.getString(c.getColumnIndex("invite_confirm")));
		conversation.setOnly_admin_change_name(c.getString(c.getColumnIndex("only_admin_change_name")));
		conversation.setDraftText(c.getString(c.getColumnIndex("draft_text")));
		conversation.setCategory_id(c.getString(c.getColumnIndex("catalog_id")));
		conversation.setInterlocutor_user_name(c.getString(c.getColumnIndex("interlocutor_user_names")));
		conversation.setVip_ids(c.getString(c.getColumnIndex("vip_user_ids")));
		String message_order = c.getString(c.getColumnIndex("message_order"));
		// An empty or NULL message_order defaults to "asc".
		if (message_order == null || "".equals(message_order)) {
			message_order = "asc";
		}
		conversation.setMessage_order(message_order);
		conversation.setCustom_key(c.getString(c.getColumnIndex("custom_key")));
		String istop = c.getString(c.getColumnIndex("EXT_1"));
		// Boolean.parseBoolean returns true only for "true" (ignoring case); NULL, empty or any
		// other text gives false.
		boolean some_one_tome = Boolean.parseBoolean(istop);
		conversation.setSomeoneAtMe(some_one_tome);
		conversation.setVersion(c.getInt(c.getColumnIndex("version")));
		String forbid_exit = c.getString(c.getColumnIndex("EXT_2"));
		boolean is_forbid_exit = Boolean.parseBoolean(forbid_exit);
		conversation.setForbid_exit(is_forbid_exit);
		// last_msg_row_id is not written by putConversationValues; only
		// updateConversationLastMessage fills it, so freshly inserted rows read back whatever the
		// column default is.
		conversation.setLast_msg_row_id(c.getInt(c.getColumnIndex("last_msg_row_id")));
		conversation.setIs_secret_chat(c.getString(c.getColumnIndex("is_secret_chat")));
		conversation.setFixed(c.getString(c.getColumnIndex("fixed")));
	}

	/**
	 * 将ConversationMessage转换成ContentValues
	 */
	private void putMessageValues(int account_id, ConversationMessage message, ContentValues values) {

		// account_id comes from the parameter, not from the message, so callers decide which
		// account owns the row; the send state and the booleans original_image and unread are
		// stored as text, and getMessageValues parses them back.
		values.put("message_id", message.getMessage_id());
		values.put("conversation_id", message.getConversation_id());
		values.put("current_user_id", message.getCurrent_user_id());
		values.put("sender_id", message.getSender_id());
		values.put("type", message.getType());
		values.put("created_at", message.getCreated_at());
		values.put("message_type", message.getMessage_type());
		values.put("body_text", message.getBody_text());
		values.put("article_count", message.getArticle_count());
		values.put("articles_json", message.getArticles_json());
		values.put("content_type", message.getContent_type());
		values.put("file_id", message.getFile_id());
		values.put("icon", message.getIcon());
		values.put("name", message.getName());
		values.put("size", message.getSize());
		values.put("duration", message.getDuration());
		values.put("new_flag", message.getNew_flag());
		values.put("download_url", message.getDownload_url());
		values.put("open_preview_url", message.getOpen_preview_url());
		values.put("preview", message.getPreview());
		values.put("preview_url", message.getPreview_url());
		values.put("thumbnail_url", message.getThumbnail_url());
		values.put("system", message.getSystem());
		values.put("state", String.valueOf(message.getMessageSendState()));
		values.put("local_attach", message.getLocalAttach_json());
		values.put("graph_json", message.getGraph_json());
		values.put("file_upload_start_index", message.getFile_upload_start_index());
		values.put("original_image", String.valueOf(message.isOriginal_image()));
		values.put("owa_url", message.getOwa_url());
		values.put("seq", message.getSeq());
		values.put("account_id", account_id);
		values.put("status", message.getStatus());
		values.put("unread", String.valueOf(message.isUnread()));
		values.put("mark_read_time", message.getMarkReadTime());
		values.put("is_secret_chat", message.getIs_secret_chat());
		values.put("local_id", message.getLocal_id());

		// EXT_1 holds the local file path and is put only for non-push messages with a non-empty
		// path. Because the key is then absent, updates through updateLocalMessage or
		// updateMessageByLocalId keep an existing path instead of overwriting it with null.
		if (!message.isPushMessage() && !TextUtils.isEmpty(message.getLocalFileUrl())) {
			values.put("EXT_1", message.getLocalFileUrl());
		}
	}

	/**
	 * convert to ConversationMessage
	 */
	private void getMessageValues(ConversationMessage message, Cursor c) {
		// Reads columns by name from a SELECT * row of message_list; both the per-message queries
		// and the list queries rely on this single mapper.
		message.setId(c.getInt(c.getColumnIndex("id")));
		message.setMessage_id(c.getInt(c.getColumnIndex("message_id")));
		message.setConversation_id(c.getInt(c.getColumnIndex("conversation_id")));
		message.setCurrent_user_id(c.getInt(c.getColumnIndex("current_user_id")));
		message.setSender_id(c.getInt(c.getColumnIndex("sender_id")));
		message.setType(c.getString(c.getColumnIndex("type")));
		message.setCreated_at(c.getString(c.getColumnIndex("created_at")));
		message.setMessage_type(c.getString(c.getColumnIndex("message_type")));
		message.setBody_text(c.getString(c.getColumnIndex("body_text")));
		message.setArticle_count(c.getInt(c.getColumnIndex("article_count")));
		message.setArticles_json(c.getString(c.getColumnIndex("articles_json")));
		message.setContent_type(c.getString(c.getColumnIndex("content_type")));
		message.setFile_id(c.getInt(c.getColumnIndex("file_id")));
		message.setIcon(c.getString(c.getColumnIndex("icon")));
		message.setName(c.getString(c.getColumnIndex("name")));
		message.setSize(c.getInt(c.getColumnIndex("size")));
		message.setDuration(c.getInt(c.getColumnIndex("duration")));
		message.setNew_flag(c.getString(c.getColumnIndex("new_flag")));
		message.setDownload_url(c.getString(c.getColumnIndex("download_url")));
		message.setOpen_preview_url(c.getString(c.getColumnIndex("open_preview_url")));
		message.setPreview(c.getString(c.getColumnIndex("preview")));
		message.setPreview_url(c.getString(c.getColumnIndex("preview_url")));
		message.setThumbnail_url(c.getString(c.getColumnIndex("thumbnail_url")));
		message.setSystem(c.getString(c.getColumnIndex("system")));
		String state = c.getString(c.getColumnIndex("state"));
		// state is text; NULL, empty, the literal "null" or a non-numeric value such as "abc"
		// leave the message's default send state in place instead of failing the whole row.
		if (state != null && !"".equals(state) && !"null".equals(state)) {

			try {
				message.setMessageSendState(Integer.parseInt(state));
			} catch (NumberFormatException e) {
			}

		}
		message.setLocalAttach_json(c.getString(c.getColumnIndex("local_attach")));
		message.convertArticleList();
		message.convertUploadFiles();
		message.setGraph_json(c.getString(c.getColumnIndex("graph_json")));
		message.setFile_upload_start_index(c.getLong(c.getColumnIndex("file_upload_start_index")));

		String originalImage = c.getString(c.getColumnIndex("original_image"));
		// Only the exact text "true" gives true: "false", "TRUE", "1" or NULL all read as false,
		// so the column must be written with String.valueOf(boolean) as putMessageValues does.
		if (!TextUtils.isEmpty(originalImage) && originalImage.equals("true")) {
			message.setOriginal_image(true);
		} else {
			message.setOriginal_image(false);
		}
		// These conversions run after graph_json has been read, while owa_url, seq and the read
		// fields are filled afterwards.
		message.convertShareGraph();
		message.convertPluginInfo();
		message.setOwa_url(c.getString(c.getColumnIndex("owa_url")));
		message.setSeq(c.getInt(c.getColumnIndex("seq")));
		message.setStatus(c.getInt(c.getColumnIndex("status")));
		message.setAccount_id(c.getInt(c.getColumnIndex("account_id")));
		String unread = c.getString(c.getColumnIndex("unread"));
		// Same rule as original_image: only the exact text "true" marks the message unread.
		if (!TextUtils.isEmpty(unread) && unread.equals("true")) {
			message.setUnread(true);
		} else {
			message.setUnread(false);
		}
		message.setMarkReadTime(c.getLong(c.getColumnIndex("mark_read_time")));
		message.setIs_secret_chat(c.getString(c.getColumnIndex("is_secret_chat")));
		message.setLocal_id(c.getString(c.getColumnIndex("local_id")));
		// NULL for rows stored without EXT_1, for example push messages, since putMessageValues
		// skips the key for them.
		message.setLocalFileUrl(c.getString(c.getColumnIndex("EXT_1")));

	}

	/**
	 * 将ConversationOCUOwner转换成ContentValues
	 */
	private void putConversationOCUOwnerValues(ConversationOCUOwner info, ContentValues values) {
		// Maps an OCU owner for insert; ocu_json receives getOcuID(), which
		// queryConversationOCUOwnerByOCUId later matches against, the avatar comes from
		// getAvatar_urlForDB(), and followed_by_current is stored as "true"/"false" text.
		values.put("current_user_id", info.getCurrent_user_id());
		values.put("public_person_id", info.getPublic_person_id());
		values.put("person_name", info.getPerson_name());
		values.put("role_code", info.getRole_code());
		values.put("avatar_url", info.getAvatar_urlForDB());
		values.put("signature", info.getSignature());
		values.put("ocu_json", info.getOcuID());
		values.put("display_order", info.getDisplayOrder());
		values.put("ocu_type", info.getOcuType());
		values.put("followed_by_current", String.valueOf(info.isFollowed_by_current()));

	}

	/**
	 * 转换成 ConversationOCUOwner数据结构
	 */
	private void getConversationOCUOwnerValues(ConversationOCUOwner info, Cursor c) {

		// Rebuilds an owner from a SELECT * row of ocu_info_list; display_order is read as a
		// string because the insert path stores it as the string from getDisplayOrder().
		info.setId(c.getInt(c.getColumnIndex("id")));
		info.setCurrent_user_id(c.getInt(c.getColumnIndex("current_user_id")));
		info.setPublic_person_id(c.getInt(c.getColumnIndex("public_person_id")));
		info.setPerson_name(c.getString(c.getColumnIndex("person_name")));
		info.setRole_code(c.getInt(c.getColumnIndex("role_code")));
		info.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
		info.setSignature(c.getString(c.getColumnIndex("signature")));
		info.setOcuID(c.getString(c.getColumnIndex("ocu_json")));
		info.setDisplayOrder(c.getString(c.getColumnIndex("display_order")));
		info.setOcuType(c.getString(c.getColumnIndex("ocu_type")));
		String followed_by_current = c.getString(c.getColumnIndex("followed_by_current"));
		// Boolean.parseBoolean turns the stored text back into the followed flag; NULL reads as
		// false.
		info.setFollowed_by_current(Boolean.parseBoolean(followed_by_current));

	}

	/**
	 * 将常联系人转换成ContentValues
	 */
	private void putPersonalContactValues(ContactPeople contact, ContentValues values, int currentuserid) {
		// The owning account comes from the parameter rather than the contact; the job title goes
		// to EXT_1, which getPersonalContactValues and both updateContactInfo overloads also use.
		values.put("current_user_id", currentuserid);
		values.put("person_id", contact.getPerson_id());
		values.put("person_name", contact.getPerson_name());
		values.put("mobile_number", contact.getMobile_number());
		values.put("preferred_mobile", contact.getPreferred_mobile());
		values.put("pinyin", contact.getPinyin());
		values.put("short_pinyin", contact.getShort_pinyin());
		values.put("role_code", contact.getRole_code());
		values.put("avatar_url", contact.getAvatar_urlForDB());
		values.put("department_name", contact.getDept_name());
		values.put("email", contact.getEmail());
		values.put("work_number", contact.getWork_number());
		values.put("call_phones", contact.getCall_phones());
		values.put("login_name", contact.getLogin_name());
		values.put("email_exts", contact.getEmail_exts());
		values.put("permission", contact.getPermission());
		values.put("dept_code", contact.getDept_code());
		values.put("dept_id", contact.getDept_id());
		values.put("EXT_1", contact.getTitle());

	}

	/**
	 * 转换成ContactPeople数据结构
	 */
	private void getPersonalContactValues(ContactPeople contact, Cursor c) {

		// Inverse of putPersonalContactValues: every column it writes is read back here, including
		// EXT_1 as the title.
		contact.setId(c.getInt(c.getColumnIndex("id")));
		contact.setPerson_id(c.getInt(c.getColumnIndex("person_id")));
		contact.setPerson_name(c.getString(c.getColumnIndex("person_name")));
		contact.setMobile_number(c.getString(c.getColumnIndex("mobile_number")));
		contact.setPreferred_mobile(c.getString(c.getColumnIndex("preferred_mobile")));
		contact.setPinyin(c.getString(c.getColumnIndex("pinyin")));
		contact.setShort_pinyin(c.getString(c.getColumnIndex("short_pinyin")));
		contact.setRole_code(c.getInt(c.getColumnIndex("role_code")));
		contact.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
		contact.setDept_name(c.getString(c.getColumnIndex("department_name")));
		contact.setEmail(c.getString(c.getColumnIndex("email")));
		contact.setWork_number(c.getString(c.getColumnIndex("work_number")));
		contact.setCall_phones(c.getString(c.getColumnIndex("call_phones")));
		contact.setLogin_name(c.getString(c.getColumnIndex("login_name")));
		contact.setEmail_exts(c.getString(c.getColumnIndex("email_exts")));
		contact.setPermission(c.getInt(c.getColumnIndex("permission")));
		contact.setDept_id(c.getInt(c.getColumnIndex("dept_id")));
		contact.setDept_code(c.getString(c.getColumnIndex("dept_code")));
		contact.setTitle(c.getString(c.getColumnIndex("EXT_1")));

	}

	/**
	 * 将VIP联系人转换成ContentValues
	 */
	private void putVipContactValues(ContactPeople contact, ContentValues values, int currentuserid) {
		// Same layout as the personal-contact mapper minus permission, dept_code, dept_id and
		// title; each call puts the same fixed set of keys, which is why insertVipContact can
		// reuse one ContentValues without clearing it.
		values.put("current_user_id", currentuserid);
		values.put("person_id", contact.getPerson_id());
		values.put("person_name", contact.getPerson_name());
		values.put("mobile_number", contact.getMobile_number());
		values.put("preferred_mobile", contact.getPreferred_mobile());
		values.put("pinyin", contact.getPinyin());
		values.put("short_pinyin", contact.getShort_pinyin());
		values.put("role_code", contact.getRole_code());
		values.put("avatar_url", contact.getAvatar_urlForDB());
		values.put("department_name", contact.getDept_name());
		values.put("email", contact.getEmail());
		values.put("work_number", contact.getWork_number());
		values.put("call_phones", contact.getCall_phones());
		values.put("login_name", contact.getLogin_name());
		values.put("email_exts", contact.getEmail_exts());
	}

	/**
	 * 转换成 ContactPeople数据结构
	 */
	private void getVipContactValues(ContactPeople contact, Cursor c) {

		// Reads back exactly the columns putVipContactValues writes.
		contact.setId(c.getInt(c.getColumnIndex("id")));
		contact.setPerson_id(c.getInt(c.getColumnIndex("person_id")));
		contact.setPerson_name(c.getString(c.getColumnIndex("person_name")));
		contact.setMobile_number(c.getString(c.getColumnIndex("mobile_number")));
		contact.setPreferred_mobile(c.getString(c.getColumnIndex("preferred_mobile")));
		contact.setPinyin(c.getString(c.getColumnIndex("pinyin")));
		contact.setShort_pinyin(c.getString(c.getColumnIndex("short_pinyin")));
		contact.setRole_code(c.getInt(c.getColumnIndex("role_code")));
		contact.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
		contact.setDept_name(c.getString(c.getColumnIndex("department_name")));
		contact.setEmail(c.getString(c.getColumnIndex("email")));
		contact.setWork_number(c.getString(c.getColumnIndex("work_number")));
		contact.setCall_phones(c.getString(c.getColumnIndex("call_phones")));
		contact.setLogin_name(c.getString(c.getColumnIndex("login_name")));
		contact.setEmail_exts(c.getString(c.getColumnIndex("email_exts")));
	}

	/**
	 * 将MailContact转换成ContentValues
	 */
	private void putMailContactValue(MailContact mailContact, ContentValues values) {

		// The contact's email goes into the address column, which updateMailContact uses as the
		// lookup key together with current_user_id; update_at drives the newest-first order in
		// queryRecentMailContacts.
		values.put("name", mailContact.getName());
		values.put("address", mailContact.getEmail());
		values.put("user_id", mailContact.getUser_id());
		values.put("user_avatar", mailContact.getUser_avatar());
		values.put("type", mailContact.getType());
		values.put("update_at", mailContact.getUpdate_at());
		values.put("current_user_id", mailContact.getCurrent_user_id());

	}

	/**
	 * convert to MailContact
	 */
	private void getMailConactValue(MailContact mailContact, Cursor c) {

		// Reads every column putMailContactValue writes except user_avatar, which is not copied
		// back here.
		mailContact.setId(c.getInt(c.getColumnIndex("id")));
		mailContact.setName(c.getString(c.getColumnIndex("name")));
		mailContact.setEmail(c.getString(c.getColumnIndex("address")));
		mailContact.setUser_id(c.getInt(c.getColumnIndex("user_id")));
		mailContact.setType(c.getString(c.getColumnIndex("type")));
		mailContact.setUpdate_at(c.getString(c.getColumnIndex("update_at")));
		mailContact.setCurrent_user_id(c.getInt(c.getColumnIndex("current_user_id")));

	}

	/**
	 * 构造appInfo Contentvalue，默认安装应用的分类id记入defaultList
	 */
	private void putAppValues(AppInfo value, ContentValues values, List<String> defaultList) {
		// Columns shared by both kinds of app-store row come first; the type check below decides
		// which of the remaining columns get values.
		values.put("oid", value.getOid());
		values.put("app_id", value.getApp_id());
		values.put("name", value.getName());
		values.put("network_id", value.getNetwork_id());
		values.put("type", value.getType());
		values.put("description", value.getDescription());
		values.put("avatar_url", value.getAvatar_url());
		values.put("current_user_id", value.getCurrent_user_id());
		values.put("app_order", value.getApp_order());
		values.put("auth_enable", value.isAuth_enable());
		values.put("common_use", value.getCommonUse());

		// Type 0 rows are category entries whose child app ids go into appsID; any other type is a
		// concrete app with launch, version and category columns. getAppValues splits the same way
		// when reading.
		if (value.getType() != 0) {
			// Boolean values passed to ContentValues are bound as integers 1/0 in SQLite, which is
			// why getAppValues compares is_default_install, auth_enable, hidden and
			// bundled_install with == 1.
			values.put("is_default_install", value.isIs_default_install());

			values.put("android_launcher", value.getAndroid_launcher());
			values.put("package_name", value.getPackage_name());
			values.put("upgrade_info_url", value.getUpgrade_info_url());
			values.put("url", value.getUrl());
			values.put("version", value.getVersion());
			values.put("version_code", value.getVersion_code());
			values.put("show_in_flipper", value.getShow_in_flipper());
			values.put("version", value.getVersion());
			values.put("version_code", value.getVersion_code());
			values.put("flipper_avatar_url", value.getFlipper_avatar_url());
			values.put("max_version_fingerprint", value.getMax_version_fingerprint());
			values.put("max_version_size", value.getMax_version_size());
			values.put("hidden", value.isHidden());
			// Joins category ids with commas, e.g. ["3","7"] becomes "3,7". For a
			// default-installed app each id is also added to the caller's defaultList once, so
			// updateCategory can mark those categories afterwards.
			if (value.getCategories() != null) {
				StringBuilder result = new StringBuilder();
				for (int i = 0; i < value.getCategories().size(); i++) {
					String category_id = value.getCategories().get(i);
					// 默认安装的应用，记录其所属分类
					if (value.isIs_default_install() && !defaultList.contains(category_id)) {
						defaultList.add(category_id);
					}
					if (i == 0) {
						result.append(category_id);
					} else {
						result.append(",");
						result.append(category_id);
					}
				}
				values.put("categories", result.toString());
			}
			values.put("intranet_enable", String.valueOf(value.isIntranet_enable()));
			values.put("internet_enable", String.valueOf(value.isInternet_enable()));
		} else {
			values.put("bundled_install", value.isBundled_install());
			values.put("depth", value.getDepth());
			// Joins child app ids with commas, e.g. ["a","b","c"] becomes "a,b,c"; with a null
			// list the appsID key is left out entirely.
			if (value.getApps() != null) {
				StringBuilder result = new StringBuilder();
				for (int i = 0; i < value.getApps().size(); i++) {
					if (i == 0) {
						result.append(value.getApps().get(i));
					} else {
						result.append(",");
						result.append(value.getApps().get(i));
					}
				}
				values.put("appsID", result.toString());
			}
		}

	}

	/**
	 * 从Cursor读取AppInfo
	 */
	private void getAppValues(AppInfo info, Cursor c) {

		// type is read first because it selects which group of columns below is meaningful for
		// this row.
		int type = c.getInt(c.getColumnIndex("type"));
		info.setId(c.getInt(c.getColumnIndex("id")));
		info.setOid(c.getInt(c.getColumnIndex("oid")));
		info.setApp_id(c.getString(c.getColumnIndex("app_id")));
		info.setType(type);

		info.setDescription(c.getString(c.getColumnIndex("description")));
		info.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
		info.setName(c.getString(c.getColumnIndex("name")));
		info.setCurrent_user_id(c.getInt(c.getColumnIndex("current_user_id")));
		info.setApp_order(c.getInt(c.getColumnIndex("app_order")));
		info.setNetwork_id(c.getInt(c.getColumnIndex("network_id")));
		// Stored booleans come back as integers, so 1 means true and 0 or NULL means false.
		info.setIs_default_install(c.getInt(c.getColumnIndex("is_default_install")) == 1);
		info.setAuth_enable(c.getInt(c.getColumnIndex("auth_enable")) == 1);
		info.setCommonUse(c.getString(c.getColumnIndex("common_use")));

		if (type != 0) {

			info.setAndroid_launcher(c.getString(c.getColumnIndex("android_launcher")));
			info.setVersion(c.getString(c.getColumnIndex("version")));
			info.setVersion_code(c.getInt(c.getColumnIndex("version_code")));

			info.setUpgrade_info_url(c.getString(c.getColumnIndex("upgrade_info_url")));
			info.setPackage_name(c.getString(c.getColumnIndex("package_name")));
			info.setUrl(c.getString(c.getColumnIndex("url")));
			info.setShow_in_flipper(c.getInt(c.getColumnIndex("show_in_flipper")));

			info.setCurrent_user_id(c.getInt(c.getColumnIndex("current_user_id")));
			info.setFlipper_avatar_url(c.getString(c.getColumnIndex("flipper_avatar_url")));
			info.setHidden(c.getInt(c.getColumnIndex("hidden")) == 1);

			// Splits the stored comma list back into ids, e.g. "3,7" gives ["3","7"] and "3" gives
			// ["3"]; an empty or NULL value leaves the AppInfo's categories unset rather than
			// setting an empty list.
			String categorys = c.getString(c.getColumnIndex("categories"));
			List<String> list = new ArrayList<String>();
			if (!TextUtils.isEmpty(categorys)) {
				if (categorys.contains(",")) {
					String[] categorysAry = categorys.split(",");
					for (int i = 0; i < categorysAry.length; i++) {
						list.add(categorysAry[i]);
					}
				} else {
					list.add(categorys);
				}
				info.setCategories(list);
			}
			info.setMax_version_fingerprint(c.getString(c.getColumnIndex("max_version_fingerprint")));
			String ms = c.getString(c.getColumnIndex("max_version_size"));
			// Skips NULL, empty and the literal "null"; any other text must be a valid long,
			// because Long.parseLong throws NumberFormatException for something like "12kb" and
			// the row read would fail.
			if (!TextUtils.isEmpty(ms) && !TextUtils.equals("null", ms)) {
				info.setMax_version_size(Long.parseLong(ms));
			}

			try {
				// Boolean.valueOf returns false for NULL or any text other than "true"; the catch
				// only runs if reading the column itself throws, and then the flag falls back to
				// true.
				info.setInternet_enable(Boolean.valueOf(c.getString(c.getColumnIndex("internet_enable"))));
			} catch (Exception e) {
				info.setInternet_enable(true);
				MXLog.e("mx_app_warning", e);
			}
			try {
				info.setIntranet_enable(Boolean.valueOf(c.getString(c.getColumnIndex("intranet_enable"))));
			} catch (Exception e) {
				info.setIntranet_enable(true);
				MXLog.e("mx_app_warning", e);
			}
		} else {
			info.setBundled_install(c.getInt(c.getColumnIndex("bundled_install")) == 1);
			info.setDepth(c.getInt(c.getColumnIndex("depth")));
			// Category rows read their child ids back from appsID with the same comma split, e.g.
			// "a,b" gives ["a","b"].
			String apps = c.getString(c.getColumnIndex("appsID"));
			List<String> list = new ArrayList<String>();
			if (!TextUtils.isEmpty(apps)) {
				if (apps.contains(",")) {
					String[] appsAry = apps.split(",");
					for (int i = 0; i < appsAry.length; i++) {
						list.add(appsAry[i]);
					}
				} else {
					list.add(apps);
				}
				info.setApps(list);
			}
		}

	}

	/**
	 * 插入会话列表
	 */
	public int insertContactConversationList(List<Conversation> clist) {
		// Inserts every conversation in the list and returns the row id of the last insert cast to
		// int; an exception on one row is swallowed so the remaining rows are still tried, and
		// result keeps the previous id in that case.
		synchronized (uniqueInstance) {
			long result = 0;
			ContentValues values = new ContentValues();
			for (int i = 0; i < clist.size(); i++) {

				Conversation conversation = clist.get(i);

				// Cleared each time because putConversationValues only conditionally puts
				// graph_id, graph_json and catalog_id; without this a conversation lacking them
				// would inherit the previous one's values.
				values.clear();
				putConversationValues(conversation, values);

				try {

					result = insert(TABLE_CONVERSATION_LIST, null, values);

				} catch (Exception e) {
				}

			}

			return (int) result;
		}

	}

	/**
	 * 插入本地会话
	 */
	public int insertLocalConversation(Conversation conversation) {
		synchronized (uniqueInstance) {
			// The state is forced to 1 on the passed object before mapping, so both the stored row
			// and the caller's object carry it; the return is the new row id, or -1 when the
			// insert throws or the database is not ready.
			long result = -1;
			conversation.setState(1);
			ContentValues values = new ContentValues();

			putConversationValues(conversation, values);

			try {

				result = insert(TABLE_CONVERSATION_LIST, null, values);

			} catch (Exception e) {
				return -1;
			}

			return (int) result;
		}
	}

	/**
	 * 删除聊天页面的会话及其消息，返回删除的消息数
	 */
	public int deleteConversationInChat(Conversation conversation) {
		synchronized (uniqueInstance) {
			// State 2 rows are left alone and -1 is returned without touching messages.
			if (conversation.getState() == 2) {
				return -1;
			}

			// A state-3 row is kept and moved to state 2 with its unread count reset to 0; any
			// other state deletes the row. For example, state 3 becomes 2 with unread 0, while
			// state 1 is deleted outright.
			if (conversation.getState() == 3) {
				ContentValues values = new ContentValues();
				values.put("state", 2);
				values.put("unread_msg_count", 0);
				update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
						String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
			} else {
				delete(TABLE_CONVERSATION_LIST, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
			}

			// In every path except state 2 the conversation's messages for this account are
			// deleted, and that message count (or -1 when the database is not ready) is the return
			// value.
			return delete(TABLE_CONVERSATION_MESSAGE_LIST, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 删除通讯页面的会话
	 */
	public int deleteConversationInContact(Conversation conversation) {
		synchronized (uniqueInstance) {
			int result = 0;

			// Mirror of deleteConversationInChat for the contact page: state 1 returns -1
			// untouched, state 3 is moved to 1 and kept, any other state is deleted; messages are
			// not touched here, and the return is the row count of the update or delete.
			if (conversation.getState() == 1) {
				return -1;
			}

			if (conversation.getState() == 3) {
				ContentValues values = new ContentValues();
				values.put("state", 1);
				result = update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] {
						String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
			} else {
				result = delete(TABLE_CONVERSATION_LIST, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
			}

			return result;
		}
	}

	/**
	 * 删除会话及其消息，返回删除的消息数
	 */
	public int deleteConversation(Conversation conversation) {
		synchronized (uniqueInstance) {
			// Removes the conversation row and all its messages for this account regardless of
			// state; the return value is the number of messages deleted.
			delete(TABLE_CONVERSATION_LIST, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });

			return delete(TABLE_CONVERSATION_MESSAGE_LIST, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 切换会话的置顶状态
	 */
	public int updateConversationTopAt(Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();

			// Toggles pinning: a pinned conversation gets top_at "" and an unpinned one gets
			// "true". The passed object is updated too, so the caller sees the new state without
			// reloading.
			if (conversation.isTop()) {
				values.put("top_at", "");
				conversation.setTop_at("");
			} else {
				values.put("top_at", String.valueOf(true));
				conversation.setTop_at(String.valueOf(true));
			}

			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 更新会话的有人@我的标记
	 */
	public int updateConversationAtme(Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();

			// Stored as "true"/"false" text in EXT_1, the same column putConversationValues and
			// getConversationValues use for the at-me flag.
			values.put("EXT_1", String.valueOf(conversation.isSomeoneAtMe()));

			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 更新会话的有人@我的标记
	 */
	public int updateConversationAtme(int conversation_id, int user_id, boolean at_me) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();

			// Same EXT_1 write as the overload above, for callers that have only the ids.
			values.put("EXT_1", String.valueOf(at_me));

			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation_id), String.valueOf(user_id) });
		}
	}

	public int updateConversationNotify(Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// Stores getNotify() as given; getConversationValues later treats an empty value as
			// "true".
			values.put("is_notify", conversation.getNotify());
			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 更新会话草稿
	 */
	public int updateConversationDraftText(Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// update_at is written together with the draft, which also changes the conversation's
			// position wherever lists sort by update_at.
			values.put("draft_text", conversation.getDraftText());
			values.put("update_at", conversation.getUpdate_at());
			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 更新会话的状态
	 */
	public int updateConversationState(Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// Writes only the state column; the meaning of each state value follows from the
			// delete methods and the list queries, which skip state 2.
			values.put("state", conversation.getState());
			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 更新会话的邀请/确认
	 */
	public int updateConversationInvite(Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			values.put("invite_confirm", conversation.getInvite_confirm());
			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 更新会话的修改名称配置
	 */
	public int updateConversationNameModify(Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// Stores the only_admin_change_name value as given by the conversation.
			values.put("only_admin_change_name", conversation.getOnly_admin_change_name());
			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	public int updateConversationInterlocutorUserId(Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// Overwrites the stored member id list with the conversation's current value.
			values.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	public int updateConversationStateInChat(Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// Writes the same single state column as updateConversationState.
			values.put("state", conversation.getState());
			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 更新最后消息摘要
	 */
	public int updateConversationLastMessage(ConversationMessage message, int conversation_id, int current_user_id) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// Fills the last-message summary from message; a null message resets the summary
			// instead, and the method returns the update count or 0 when an app message has no
			// content.
			if (null != message) {
				values.put("last_msg_id", message.getMessage_id());
				values.put("last_msg_system", message.getSystem());
				values.put("last_msg_sender_id", message.getSender_id());
				values.put("last_msg_type", message.getType());
				values.put("last_msg_att_id", message.getFile_id());
				values.put("last_msg_att_catalog", message.getMessage_type());
				values.put("last_msg_att_title", message.getName());
				values.put("update_at", message.getCreated_at());

				if ("rich_content_message".equals(message.getMessage_type()) || "notification".equals(message.getMessage_type())) {
					// Takes the first article's title, so these message types must carry at least
					// one article. A title longer than 100 characters is cut to its first 99, e.g.
					// a 150-character title keeps characters 0 to 98.
					String last_msg_article_title = ((ConversationMessageArticle) message.getArticleList().get(0)).getTitle();
					if (last_msg_article_title != null && last_msg_article_title.length() > 100) {
						last_msg_article_title = last_msg_article_title.substring(0, 99);
					}
					values.put("last_msg_article_title", last_msg_article_title);
				} else if ("share_link".equals(message.getMessage_type())) {
					// share_link messages use the shared link's title as the summary text, with
					// the same over-100 truncation to 99 characters.
					String last_msg_text = message.getShareLink().getTitle();
					if (last_msg_text != null && last_msg_text.length() > 100) {
						last_msg_text = last_msg_text.substring(0, 99);
					}
					values.put("last_msg_text", last_msg_text);
				} else if ("app_message".equals(message.getMessage_type())) {
					String appmessage = message.getBody_text();
					// The body is parsed with fastjson; when its "content" field is empty the
					// method returns 0 before any update, so the existing summary stays. Otherwise
					// the whole JSON body is stored as the text and last_msg_type is overridden
					// with the message type.
					JSONObject js = JSONObject.parseObject(appmessage);
					String content = js.getString("content");

					if (TextUtils.isEmpty(content)) {
						return 0;
					}

					values.put("last_msg_text", appmessage);
					values.put("last_msg_type", message.getMessage_type());
				} else if ("revoked_message".equals(message.getMessage_type())) {
					String last_msg_text = message.getBody_text();
					if (last_msg_text != null && !"".equals(last_msg_text)) {
						// For revoked messages everything from the first tag to the end is
						// removed, e.g. "hi <b>x</b> there" becomes "hi ".
						last_msg_text = last_msg_text.replaceAll("(\\<.*?>).*", "");
					}
					values.put("last_msg_text", last_msg_text);
				} else {
					String last_msg_text = message.getBody_text();
					if (last_msg_text != null && !"".equals(last_msg_text)) {
						// For all other types each tag is removed but the text between tags stays,
						// e.g. "hi <b>x</b> there" becomes "hi x there".
						last_msg_text = last_msg_text.replaceAll("\\<.*?>", "");
					}
					values.put("last_msg_text", last_msg_text);
				}

				values.put("last_msg_state", message.getMessageSendState());
				// last_msg_row_id records the local primary key of the message; this is the only
				// place that column is written.
				values.put("last_msg_row_id", message.getId());
				if (message.isSecretChat()) {
					// Secret-chat messages never expose their body in the summary. When the
					// current user sent the message and its body is not the top-tip resource
					// string, the text is a bracketed read or unread resource string (from
					// message.isUnread()) followed by the secret-conversation label; otherwise it
					// is just that label.
					boolean tip = (!mContext.getString(R.string.mx_secret_converastion_top_tip).equals(message.getBody_text()) && message.getSender_id() == current_user_id);
					values.put("last_msg_text", tip ? "[" + (message.isUnread() ? mContext.getString(R.string.mx_message_unread) : mContext.getString(R.string.mx_message_read)) + "]" + mContext.getString(R.string.mx_conversation_secret) : mContext.getString(R.string.mx_conversation_secret));
				}

			} else {
				// Without a message, ids are set to -999 and text fields to empty strings, while
				// update_at and last_msg_att_catalog keep their stored values.
				values.put("last_msg_id", -999);
				values.put("last_msg_system", "");
				values.put("last_msg_sender_id", -999);
				values.put("last_msg_type", "");
				values.put("last_msg_att_id", -999);
				values.put("last_msg_att_title", "");
				values.put("last_msg_article_title", "");
				values.put("last_msg_text", "");
				values.put("last_msg_state", 0);
			}
			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id) });
		}
	}

	/**
	 * 更新未读消息数量
	 */
	public int updateConversationUnread(Conversation conversation, int unreadcount) {

		// Logged before taking the lock, so the line appears even when the update later waits or
		// fails.
		MXLog.e("mxunread", "[updateConversationUnread]>>>" + conversation.getConversation_id() + "||" + unreadcount);

		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			values.put("unread_msg_count", unreadcount);
			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}

	}

	/**
	 * 将消息的new flag置为false
	 */
	public int updateMessageNewFlag(ConversationMessage message) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			values.put("new_flag", "false");
			// Matches on message_id alone, so the flag is cleared for that message under every
			// account stored on the device.
			return update(TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ?", new String[] { String.valueOf(message.getMessage_id()) });
		}
	}

	/**
	 * 更新撤回后消息的类型和内容
	 */
	public int updateMessageToRevoke(ConversationMessage message) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			values.put("message_type", message.getMessage_type());
			values.put("body_text", message.getBody_text());
			// Matches message_id, conversation_id and current_user_id together, so only this
			// account's copy is rewritten.
			return update(TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ? and conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(message.getMessage_id()), String.valueOf(message.getConversation_id()), String.valueOf(message.getCurrent_user_id()) });
		}
	}

	/**
	 * 更新消息的preview_url
	 */
	public int updateAttachMessageLocation(ConversationMessage message) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			values.put("preview_url", message.getPreview_url());
			// Matches on message_id alone, like updateMessageNewFlag, so every stored copy of the
			// message gets the same preview_url.
			return update(TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ?", new String[] { String.valueOf(message.getMessage_id()) });
		}
	}

	public int getConversationTotalUnreadMessageCount(int account_id) {
		int count = -1;

		// The personal dynamic conversation id is looked up before the lock and excluded through
		// the conversation_id != ? condition.
		int personal_cid = ChatManager.getPersonalDynamicCid(mContext);
		synchronized (uniqueInstance) {
			// Sums unread counts of uncatalogued conversations of this account that are not in
			// state 2, are not muted ("false" is_notify), have a positive count and are not the
			// personal conversation.
			Cursor c = rawQuery("SELECT sum(unread_msg_count) FROM "
					+ TABLE_CONVERSATION_LIST
					+ " WHERE current_user_id = ? and state <> ? and is_notify <> ?  and catalog_id is null and unread_msg_count > 0 and conversation_id != ?", new String[] {
					String.valueOf(account_id), String.valueOf(2), "false", Integer.toString(personal_cid) });

			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();

			// 查询所有的分类中的未读。
			List<Conversation> lists = queryCatalogConversationList(account_id);

			int catalogCount = 0;
			for (Conversation conversation : lists) {
				if (conversation.isNotify()) {
					ConversationCatalog catalog = MXCacheManager.getInstance().cachedCatalog(conversation.getCategory_id());
					if (catalog != null) {
						if (catalog.isNotify()) {
							catalogCount += conversation.getUnread_messages_count();
						}
					}
				}
			}
			count += catalogCount;
		}

		return count;
	}

	public int getConversationTotalUnreadMessageCountByCatalog(int account_id, int catalog_id) {
		int count = 0;

		// Sums unread counts for one catalog of this account, skipping state 2, muted and
		// zero-count rows; unlike the other totals this statement runs without taking
		// uniqueInstance.
		Cursor c = rawQuery("SELECT sum(unread_msg_count) FROM "
				+ TABLE_CONVERSATION_LIST
				+ " WHERE current_user_id = ? and state <> ? and catalog_id = ? and is_notify <> ? and unread_msg_count > 0", new String[] {
				String.valueOf(account_id), String.valueOf(2), String.valueOf(catalog_id), "false" });
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();

		return count;
	}

	public int getSecretConversationTotalUnreadMessageCount(int account_id) {
		synchronized (uniqueInstance) {
			int count = -1;

			// Counts all secret-chat conversations of the account (is_secret_chat stored as the
			// text 'true') with no state, notify or catalog filter.
			Cursor c = rawQuery("SELECT sum(unread_msg_count) FROM " + TABLE_CONVERSATION_LIST + " WHERE current_user_id = ? and is_secret_chat = 'true'", new String[] { String.valueOf(account_id) });
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();

			return count;
		}
	}

	/**
	 * 查询属于分类的会话
	 */
	public List<Conversation> queryCatalogConversationList(int account_id) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();
			// Returns catalogued, non-state-2 conversations of the account in ascending
			// display_order; rawQuery can return null when no connection is available, which
			// yields the empty list.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and state <> ?  and catalog_id is not null ORDER BY display_order", new String[] { String.valueOf(account_id), String.valueOf(2) });
			if (c == null) {
				return list;
			}
			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				// Conversations whose last_msg_att_catalog is empty are dropped, so only rows with
				// a recorded last-message catalog take part in the catalog unread totals.
				if (!TextUtils.isEmpty(conversation.getLast_msg_att_catalog())) {
					list.add(conversation);
				}
			}
			c.close();

			return list;
		}
	}

	/**
	 * 获取多个用户下全部会话的未读消息数
	 */
	public int getAllConversationUnreadMessageCount(String network_ids) {

		int count = -1;
		int personal_cid = ChatManager.getPersonalDynamicCid(mContext);
		// network_ids is a comma list of account ids; splitIds turns " 3, ,5" into ["3","5"], and
		// an empty list yields "in ()", which SQLite evaluates as matching no row.
		String[] ids = splitIds(network_ids);
		// Bound values follow placeholder order: state 2 and "false", then one value per account
		// id, then the personal conversation id; e.g. ids ["3","5"] with personal id 15 bind
		// ["2","false","3","5","15"].
		Cursor c = rawQuery("SELECT sum(unread_msg_count) FROM " + TABLE_CONVERSATION_LIST + " WHERE state <> ? and is_notify <> ? and unread_msg_count > 0 and catalog_id is null and current_user_id in (" + inPlaceholders(ids.length) + ") and conversation_id != ?", concatArgs(new String[] { String.valueOf(2), "false" }, ids, Integer.toString(personal_cid)));
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();

		// 查询所有的分类中的未读。
		List<Conversation> lists = queryCatalogConversationListByNetworkUserIDs(network_ids);

		int catalogCount = 0;
		for (Conversation conversation : lists) {
			if (conversation.isNotify()) {
				ConversationCatalog catalog = MXCacheManager.getInstance().cachedCatalog(conversation.getCategory_id());
				if (catalog != null) {
					if (catalog.isNotify()) {
						catalogCount += conversation.getUnread_messages_count();
					}
				}
			}
		}

		count += catalogCount;

		return count;

	}

	/**
	 * 查询多个用户下属于分类的会话
	 */
	private List<Conversation> queryCatalogConversationListByNetworkUserIDs(String network_ids) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();
			String[] ids = splitIds(network_ids);
			// Same filtering as queryCatalogConversationList, but across several accounts and with
			// no ORDER BY.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where state <> ?  and catalog_id is not null and current_user_id in (" + inPlaceholders(ids.length) + ") ", concatArgs(new String[] { String.valueOf(2) }, ids));
			if (c == null) {
				return list;
			}
			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				if (!TextUtils.isEmpty(conversation.getLast_msg_att_catalog())) {
					list.add(conversation);
				}
			}
			c.close();

			return list;
		}
	}

	/**
	 * 获取对应会话的未读消息数
	 */
	public int getConversationUnreadMessageCount(int conversationid, int current_user_id) {
		int count = 0;

		// Returns 0 when the conversation has no row for this account.
		Cursor c = rawQuery("SELECT unread_msg_count FROM " + TABLE_CONVERSATION_LIST + " WHERE conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversationid), String.valueOf(current_user_id) });

		if (c.moveToFirst()) {
			count = c.getInt(0);
		}

		c.close();

		return count;
	}

	/**
	 * 更新会话
	 */
	public int updateConversation(Conversation conversation, boolean isappend) {
		// Keeps display_order unless the conversation carries a positive one.
		return updateConversation(conversation, isappend, false);
	}

	/**
	 * 更新会话，不存在时插入；返回原有的未读数（插入时为会话的未读数）
	 */
	public int updateConversation(Conversation conversation, boolean isappend, boolean isupdatedisplayOrder) {
		synchronized (uniqueInstance) {
			// Upsert keyed on conversation_id plus current_user_id; the existing row decides
			// between the partial update and the full insert below.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " WHERE conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
			boolean isexit = false;
			int count = 0;
			int conversationState = 1;
			if (c.moveToFirst()) {
				isexit = true;
				// The stored unread count is kept as the return value, so callers see the count
				// from before this update.
				count = c.getInt(c.getColumnIndex("unread_msg_count"));
				if (isappend) {
					conversationState = c.getInt(c.getColumnIndex("state"));
					// When appending, the stored state carries over, except that state 2 becomes
					// 3; e.g. an existing state-2 row comes back as state 3, and a state-1 row
					// stays 1.
					if (conversationState == 2) {
						conversationState = 3;
					}
				}

				c.getInt(c.getColumnIndex("last_msg_id"));
				String str = c.getString(c.getColumnIndex("last_msg_state"));
				if (str != null && !"".equals(str) && !"null".equals(str)) {
					try {
						Integer.parseInt(str);
					} catch (NumberFormatException e) {
					}
				}
			}

			// With isappend and no existing row, conversationState is still 1, so a newly inserted
			// conversation is written with state 1.
			if (isappend) {
				conversation.setState(conversationState);
			}
			c.close();
			ContentValues values = new ContentValues();
			// The draft flag is always reset to "false", on the passed object as well as in the
			// stored row.
			conversation.setDraft("false");
			if (isexit) {
				// Existing rows get only these columns; last-message fields, top_at, draft_text,
				// graph data and EXT flags keep their stored values.
				values.put("conversation_name", conversation.getConversation_name());
				values.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
				values.put("unread_msg_count", conversation.getUnread_messages_count());
				values.put("ocu_id", conversation.getOcu_id());
				// An empty update_at keeps the stored timestamp instead of clearing it.
				if (conversation.getUpdate_at() != null && !"".equals(conversation.getUpdate_at())) {
					values.put("update_at", conversation.getUpdate_at());
				}
				values.put("msg_count", conversation.getMsg_count());
				values.put("multi_user", conversation.getMulti_user());
				values.put("type", conversation.getType());
				values.put("web_url", conversation.getWeb_url());
				values.put("api_url", conversation.getApi_url());
				// display_order is only overwritten when the incoming value is positive or the
				// caller asks for it, so a 0 from the server does not reset a stored order unless
				// isupdatedisplayOrder is true.
				if (conversation.getDisplay_order() > 0 || isupdatedisplayOrder) {
					values.put("display_order", conversation.getDisplay_order());
				}
				values.put("avatar_url", conversation.getAvatar_url());
				values.put("is_draft", conversation.getDraft());
				values.put("last_msg_state", conversation.getLast_msg_state());
				values.put("is_notify", conversation.getNotify());
				values.put("state", conversation.getState());
				values.put("creator_id", conversation.getCreator_id());
				// An empty category id writes an explicit NULL, so a conversation taken out of a
				// catalog returns to the uncatalogued unread totals.
				if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id())) {
					values.put("catalog_id", conversation.getCategory_id());
				} else {
					values.putNull("catalog_id");
				}
				values.put("vip_user_ids", conversation.getVip_ids());
				// A version of 0 keeps the stored version.
				if (conversation.getVersion() != 0) {
					values.put("version", conversation.getVersion());
				}
				update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
			} else {
				putConversationValues(conversation, values);
				insert(TABLE_CONVERSATION_LIST, null, values);
				// For a new row the returned count is the conversation's own unread count.
				count = conversation.getUnread_messages_count();
			}
			// Example: stored unread 4 and incoming 7 returns 4 and leaves 7 in the column; an
			// insert with 7 unread returns 7.
			return count;
		}
	}

	/**
	 * 通过custom_key更新自定义会话
	 */
	public int updateCustomConversation(Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();

			// Custom conversations are matched by custom_key and account instead of
			// conversation_id; only these summary and display columns change.
			values.put("conversation_name", conversation.getConversation_name());
			values.put("last_msg_text", conversation.getLast_msg_text());
			values.put("unread_msg_count", conversation.getUnread_messages_count());
			if (conversation.getUpdate_at() != null && !"".equals(conversation.getUpdate_at())) {
				values.put("update_at", conversation.getUpdate_at());
			}
			values.put("display_order", conversation.getDisplay_order());
			values.put("avatar_url", conversation.getAvatar_url());
			values.put("is_notify", conversation.getNotify());

			int result = update(TABLE_CONVERSATION_LIST, values, "custom_key = ? and current_user_id = ?", new String[] { conversation.getCustom_key(), String.valueOf(conversation.getCurrent_user_id()) });
			return result;
		}
	}

	/**
	 * 删除custom_key以指定前缀开头的会话
	 */
	public void fixMailConversationErrorData(String custom_key) {
		synchronized (uniqueInstance) {
			// The key is used as a LIKE prefix, so "abc" matches every custom_key starting with
			// "abc", and a % or _ inside the key also acts as a wildcard. Each match is deleted by
			// conversation_id alone, across all accounts, while the cursor is still open; messages
			// are not deleted.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where custom_key like ?", new String[] { custom_key + "%" });
			while (c.moveToNext()) {
				int conversation_id = c.getInt(c.getColumnIndex("conversation_id"));
				delete(TABLE_CONVERSATION_LIST, "conversation_id = ?", new String[] { String.valueOf(conversation_id) });
			}
			c.close();

		}
	}

	/**
	 * 更新自定义会话的提醒设置
	 */
	public int updateCustomConversationNotify(String custom_key, boolean notify, int current_user_id) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// Stored as "true"/"false" text, the same form getConversationValues reads.
			values.put("is_notify", String.valueOf(notify));
			return update(TABLE_CONVERSATION_LIST, values, "custom_key = ? and current_user_id = ?", new String[] { custom_key, String.valueOf(current_user_id) });
		}
	}

	/**
	 * 更新自定义会话的未读数
	 */
	public int updateCustomConversationUnreadCount(String custom_key, int count, int current_user_id) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// Sets the unread count directly; nothing else in the row changes.
			values.put("unread_msg_count", count);
			return update(TABLE_CONVERSATION_LIST, values, "custom_key = ? and current_user_id = ?", new String[] { custom_key, String.valueOf(current_user_id) });
		}
	}

	/**
	 * 校验自定义会话是否存在
	 */
	public boolean checkConversationExistByCustomKey(String custom_keys, int current_user_id) {

		// True when at least one row exists for this key and account; runs without taking
		// uniqueInstance.
		Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and custom_key = ?", new String[] { String.valueOf(current_user_id), custom_keys });

		boolean isexit = false;
		if (c.moveToFirst()) {
			isexit = true;
		}

		c.close();

		return isexit;
	}

	/**
	 * 通过custom_key查询会话
	 */
	public Conversation queryConversationByCustomKey(String custom_keys, int current_user_id) {

		synchronized (uniqueInstance) {
			// Several rows with the same key are possible; the one with the latest update_at is
			// returned, or null when none exists.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and custom_key = ? ORDER BY update_at DESC", new String[] { String.valueOf(current_user_id), custom_keys });

			Conversation conversation = null;

			if (c.moveToFirst()) {
				conversation = new Conversation();
				getConversationValues(conversation, c);
			}

			c.close();

			return conversation;
		}

	}

	/**
	 * 删除自定义会话
	 */
	public int deleteCustomConversation(String custom_keys, int current_user_id) {

		synchronized (uniqueInstance) {
			// Deletes every row with this key for the account and returns the number removed.
			int result = delete(TABLE_CONVERSATION_LIST, "custom_key = ? and current_user_id = ?", new String[] { custom_keys, String.valueOf(current_user_id) });
			return result;
		}

	}

	/**
	 * 更新会话的interlocutor name
	 */
	public int updateConversationInterlocutorUserName(Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// The names are computed by the conversation from its member ids with the helper's
			// context before being stored.
			values.put("interlocutor_user_names", conversation.convertInterlocutor_user_name(mContext));
			return update(TABLE_CONVERSATION_LIST, values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 根据当前用户ID和聊天用户ID查询会话
	 */
	public Conversation queryConversationByInterlocutor(int interlocutor_user_id, int current_user_id, String graph_id, boolean mutiuser) {

		synchronized (uniqueInstance) {

			// multi_user is stored as text, so the boolean is converted to "true" or "false" for
			// the comparison.
			String isMul = Boolean.toString(mutiuser);
			StringBuffer sb = new StringBuffer();
			String[] args;
			// The graph clause decides how many values are bound: five without a graph id
			// (graph_id is null) and six with one, the graph id going last to match its
			// placeholder.
			sb.append("and graph_id");
			if (graph_id != null && !"".equals(graph_id)) {
				sb.append(" = ?");
				args = new String[] { String.valueOf(current_user_id), String.valueOf(interlocutor_user_id), String.valueOf(2), "-9991", isMul, graph_id };
			} else {
				sb.append(" is null");
				args = new String[] { String.valueOf(current_user_id), String.valueOf(interlocutor_user_id), String.valueOf(2), "-9991", isMul };
			}

			// Excludes state-2 rows and the conversation with id -9991, and returns the match with
			// the latest update_at or null.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and interlocutor_user_ids = ? and state <> ? and conversation_id <> ? and multi_user == ?" + sb.toString() + " ORDER BY update_at DESC", args);

			Conversation conversation = null;

			if (c.moveToFirst()) {
				conversation = new Conversation();
				getConversationValues(conversation, c);
			}

			c.close();

			return conversation;
		}

	}

	/**
	 * 通过ocu_id查询会话
	 */
	public Conversation queryConversationByOcuId(String ocu_id, int current_user_id) {

		// Returns the newest matching conversation by update_at, or null; this lookup takes the id
		// as a string and runs without the lock.
		Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and ocu_id = ? ORDER BY update_at DESC", new String[] { String.valueOf(current_user_id), String.valueOf(ocu_id) });

		Conversation conversation = null;

		if (c.moveToFirst()) {
			conversation = new Conversation();
			getConversationValues(conversation, c);
		}

		c.close();

		return conversation;
	}

	/**
	 * 查询对应的会话
	 */
	public Conversation queryConversationByID(int conversation_id, int current_user_id) {

		synchronized (uniqueInstance) {
			// Same lookup as queryConversationByID(int) but restricted to one account; null when
			// absent.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and conversation_id = ? ORDER BY update_at DESC", new String[] { String.valueOf(current_user_id), String.valueOf(conversation_id) });

			Conversation conversation = null;

			if (c.moveToFirst()) {
				conversation = new Conversation();
				getConversationValues(conversation, c);
			}

			c.close();

			return conversation;
		}

	}

	/**
	 * 根据会话ID查询会话信息
	 */
	public Conversation queryConversationByID(int conversation_id) {

		synchronized (uniqueInstance) {
			// No account filter: when several accounts hold the same conversation id, the row with
			// the latest update_at is returned.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where conversation_id = ? ORDER BY update_at DESC", new String[] { String.valueOf(conversation_id) });

			Conversation conversation = null;

			if (c.moveToFirst()) {
				conversation = new Conversation();
				getConversationValues(conversation, c);
			}

			c.close();

			return conversation;
		}

	}

	/**
	 * 根据多个会话ID查询会话
	 */
	public List<Conversation> queryConversationByIDs(String[] conversation_ids, int current_user_id) {

		synchronized (uniqueInstance) {

			// temp puts the user id first and then the conversation ids, the order in which their
			// values are bound.
			String[] temp = new String[conversation_ids.length + 1];
			temp[0] = String.valueOf(current_user_id);
			for (int i = 0; i < conversation_ids.length; i++) {
				temp[i + 1] = conversation_ids[i];
			}

			String test = "";
			int count = 0;
			while (count < conversation_ids.length - 1) {
				test += ",";
				count++;
			}

			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and conversation_id IN (" + makePlaceholders(temp.length) + ")", temp);

			List<Conversation> list = new ArrayList<Conversation>();

			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				list.add(conversation);
			}

			c.close();

			return list;
		}

	}

	private String[] splitIds(String ids) {
		// Splits a comma list, trims each part and drops empty ones, e.g. " 3, ,5" gives
		// ["3","5"]; null gives an empty array.
		List<String> result = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				String value = id.trim();
				if (!value.isEmpty()) {
					result.add(value);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	private String inPlaceholders(int len) {
		// Returns "" for zero ids instead of throwing, so callers produce "in ()", which matches
		// no row.
		return len < 1 ? "" : makePlaceholders(len);
	}

	private String[] concatArgs(String[] head, String[] ids, String... tail) {
		// Concatenates head, ids and tail in that order, e.g. ["2","false"], ["7","9"] and ["15"]
		// give ["2","false","7","9","15"]; the order must match the placeholders in the SQL.
		String[] args = new String[head.length + ids.length + tail.length];
		System.arraycopy(head, 0, args, 0, head.length);
		System.arraycopy(ids, 0, args, head.length, ids.length);
		System.arraycopy(tail, 0, args, head.length + ids.length, tail.length);
		return args;
	}

	String makePlaceholders(int len) {
		// Zero or negative lengths throw a RuntimeException; inPlaceholders is the variant that
		// tolerates zero.
		if (len < 1) {
			// It will lead to an invalid query anyway ..
			throw new RuntimeException("No placeholders");
		} else {
			// A length of 3 yields "?,?,?"; the capacity 2*len-1 is exactly that string's length.
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	/**
	 * 校验会话是否存在
	 */
	public boolean checkConversationExist(int conversation_id, int current_user_id) {

		// True when a row exists for this conversation and account; runs without the lock.
		Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and conversation_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(conversation_id) });

		boolean isexit = false;
		if (c.moveToFirst()) {
			isexit = true;
		}

		c.close();

		return isexit;
	}

	/**
	 * 校验会话的最后消息是否为指定消息
	 */
	public boolean checkConversationLastMessage(int conversation_id, int current_user_id, int messageid) {

		// True only when the stored last_msg_id equals messageid; a conversation row that does not
		// exist also gives false.
		Cursor c = rawQuery("SELECT last_msg_id FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and conversation_id = ? and last_msg_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(conversation_id), String.valueOf(messageid) });

		boolean isexit = false;
		if (c.moveToFirst()) {
			isexit = true;
		}

		c.close();

		return isexit;
	}

	/**
	 * 通过 ocu_id + current_user_id 查询已存在的会话
	 */
	public Conversation queryConversationByOcuID(int ocu_id, int current_user_id) {
		synchronized (uniqueInstance) {
			// Same lookup as queryConversationByOcuId but with an int id and under the lock.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and ocu_id = ? ORDER BY update_at DESC", new String[] { String.valueOf(current_user_id), String.valueOf(ocu_id) });

			Conversation conversation = null;

			if (c.moveToFirst()) {

				conversation = new Conversation();
				getConversationValues(conversation, c);
			}

			c.close();

			return conversation;
		}

	}

	/**
	 * 加载会话列表
	 */
	public List<Conversation> queryConversationList(int current_user_id) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();
			// All conversations of the account except state 2, in whatever order SQLite returns
			// them; a null cursor yields the empty list.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and state <> ?", new String[] { String.valueOf(current_user_id), String.valueOf(2) });
			if (c == null) {
				return list;
			}
			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				list.add(conversation);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 通过会话名称或成员名称查询会话
	 */
	public List<Conversation> queryConversationListByCondition(int current_user_id, String keyword, int limit) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();
			// Uses mWriteDatabase directly, so it does not reopen a closed connection the way
			// rawQuery does. The keyword is wrapped in % for a substring match on the name or
			// member names; secret chats are excluded, a NULL is_secret_chat counting as not
			// secret.
			Cursor c = mWriteDatabase.rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and (conversation_name like ? or interlocutor_user_names like ?) and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY display_order DESC, top_at DESC, update_at DESC LIMIT ?", new String[] { String.valueOf(current_user_id), '%' + keyword + '%', '%' + keyword + '%', String.valueOf(limit) });
			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				list.add(conversation);
			}
			c.close();
			return list;
		}
	}

	/**
	 * 查询可用于搜索的非密聊会话
	 */
	public List<Conversation> queryConversationListForSearch(int current_user_id) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();
			// All non-secret conversations of the account, with the same sort as the keyword
			// search but no state filter.
			Cursor c = mWriteDatabase.rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY display_order DESC, top_at DESC, update_at DESC", new String[] { String.valueOf(current_user_id) });
			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				list.add(conversation);
			}
			c.close();
			return list;
		}
	}

	/**
	 * 加载分类下的会话列表
	 */
	public List<Conversation> queryConversationListByCatalog(int account_id, String catalog_id) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();
			// Conversations of one catalog, excluding state 2, sorted by display_order, then
			// top_at, then update_at, each descending.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and state <> ? and catalog_id = ? ORDER BY display_order DESC, top_at DESC, update_at DESC", new String[] { String.valueOf(account_id), String.valueOf(2), catalog_id });
			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				list.add(conversation);
			}
			c.close();

			return list;
		}

	}

	/**
	 * 查询所有OCU会话
	 */
	public List<Conversation> queryOcuConversationList(int current_user_id) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();
			// OCU conversations are the rows with a positive ocu_id; no state filter applies.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and ocu_id > 0 ", new String[] { String.valueOf(current_user_id) });
			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				list.add(conversation);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 查询指定OCU的会话
	 */
	public List<Conversation> queryOcuConversation(int current_user_id, int ocu_id) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();
			// Every conversation of the account bound to one OCU, in any state.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and ocu_id = ? ", new String[] { String.valueOf(current_user_id), String.valueOf(ocu_id) });
			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				list.add(conversation);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 根据当前用户id查询通讯录页面的会话列表
	 */
	public List<Conversation> queryContactConversationList(int current_user_id) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();
			// Group conversations ("true" multi_user) whose state is above 1, the rows the contact
			// page shows; deleteConversationInContact moves them out of this set by setting state
			// 1.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and multi_user = 'true' and state > ?", new String[] { String.valueOf(current_user_id), String.valueOf(1) });
			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				list.add(conversation);
			}
			c.close();
			return list;
		}
	}

	/**
	 * 查询最近的会话
	 */
	public List<Conversation> queryRecentConversationList(int current_user_id) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();

			// Excludes the conversation with id -9991 and OCU conversations, keeping rows with
			// ocu_id 0, sorted like the search lists; uses mWriteDatabase directly.
			Cursor c = mWriteDatabase.rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and conversation_id <> -9991 and ocu_id = 0 ORDER BY display_order DESC, top_at DESC, update_at DESC", new String[] { String.valueOf(current_user_id) });
			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				list.add(conversation);
			}
			c.close();
			return list;
		}
	}

	/**
	 * 同步已关注的OCUOwner信息
	 */
	public int syncConversationOCUOwner(ConversationOCUOwner ocuowner) {
		synchronized (uniqueInstance) {

			// Upsert keyed on account plus public_person_id; an existing owner gets its profile
			// columns refreshed while display_order and role_code stay as stored.
			boolean is_exist = checkConversationOCUOwnerSubscribed(ocuowner.getCurrent_user_id(), ocuowner.getPublic_person_id());

			ContentValues values = new ContentValues();
			if (is_exist) {
				values.put("person_name", ocuowner.getPerson_name());
				values.put("avatar_url", ocuowner.getAvatar_urlForDB());
				values.put("signature", ocuowner.getSignature());
				values.put("ocu_json", ocuowner.getOcuID());
				values.put("ocu_type", ocuowner.getOcuType());
				values.put("followed_by_current", String.valueOf(ocuowner.isFollowed_by_current()));
				return update(TABLE_OCUOWNER_LIST, values, "current_user_id = ? and public_person_id = ?", new String[] { String.valueOf(ocuowner.getCurrent_user_id()), String.valueOf(ocuowner.getPublic_person_id()) });
			} else {
				// New owners get display order "99999", while updateOcuDisplayOrder writes list
				// indices 0, 1, 2 and so on.
				ocuowner.setDisplayOrder("99999");
				putConversationOCUOwnerValues(ocuowner, values);
				return (int) insert(TABLE_OCUOWNER_LIST, null, values);
			}
		}

	}

	/**
	 * 同步已关注的OCUOwner列表
	 */
	public int syncConversationOCUOwnerList(List<ConversationOCUOwner> list) {
		synchronized (uniqueInstance) {
			int result = 0;

			for (int i = 0; i < list.size(); i++) {
				ConversationOCUOwner ocuowner = list.get(i);

				// Same upsert as syncConversationOCUOwner, applied per item, with failures logged
				// and skipped.
				boolean is_exist = checkConversationOCUOwnerSubscribed(ocuowner.getCurrent_user_id(), ocuowner.getPublic_person_id());

				if (is_exist) {

					ContentValues values = new ContentValues();
					values.put("person_name", ocuowner.getPerson_name());
					values.put("avatar_url", ocuowner.getAvatar_urlForDB());
					values.put("signature", ocuowner.getSignature());
					values.put("ocu_json", ocuowner.getOcuID());
					values.put("ocu_type", ocuowner.getOcuType());
					values.put("followed_by_current", String.valueOf(ocuowner.isFollowed_by_current()));

					try {
						// The update here matches on public_person_id alone, so the owner's row
						// under every account is refreshed, not just the current account's.
						result += update(TABLE_OCUOWNER_LIST, values, "public_person_id = ?", new String[] { String.valueOf(ocuowner.getPublic_person_id()) });
					} catch (Exception e) {
						MXLog.e("mx_app_warning", e);
					}

				} else {
					ContentValues values = new ContentValues();
					ocuowner.setDisplayOrder("99999");
					putConversationOCUOwnerValues(ocuowner, values);
					try {
						// result adds update counts and new row ids together, so it is only a
						// rough total.
						result += (int) insert(TABLE_OCUOWNER_LIST, null, values);
					} catch (Exception e) {
						MXLog.e("mx_app_warning", e);
					}
				}
			}

			return result;
		}
	}

	public int updateOcuDisplayOrder(List<String> list, int current_user_id) {

		synchronized (uniqueInstance) {
			int result = 0;

			ContentValues values = new ContentValues();
			for (int i = 0; i < list.size(); i++) {
				// Each id's list position becomes its display order, e.g. ["12","7"] gives person
				// 12 order 0 and person 7 order 1; the same ContentValues is reused because only
				// display_order changes, and the return is the last update's count.
				values.put("display_order", i);
				result = update(TABLE_OCUOWNER_LIST, values, "current_user_id = ? and public_person_id = ?", new String[] { String.valueOf(current_user_id), list.get(i) });
			}

			return result;
		}

	}

	/**
	 * 更新数据库中的app的顺序
	 */
	public int updateAppDisplayOrder(List<String> list, int current_user_id) {

		synchronized (uniqueInstance) {
			int result = 0;

			ContentValues values = new ContentValues();
			for (int i = 0; i < list.size(); i++) {
				// Same scheme for apps: app_order is set to each id's index in list, so
				// queryAppList's ascending sort follows the list; the last update's count is
				// returned.
				values.put("app_order", i);
				result = update(TABLE_APPSTORE_APP_LIST, values, "current_user_id = ? and app_id = ?", new String[] { String.valueOf(current_user_id), list.get(i) });
			}
			return result;
		}

	}

	/**
	 * 更新数据库中的appCategory排序
	 * 
	 * @param appId
	 *            app的ID
	 * @param idList
	 *            排序好的list
	 * @param current_user_id
	 *            当前用户的ID
	 */
	public int updateCategoryAppsOrder(String appId, List<String> idList, int current_user_id) {
		synchronized (uniqueInstance) {
			// Returns -1 when the app is not stored for this account.
			AppInfo appInfo = queryAppById(current_user_id, appId);
			if (appInfo == null) {
				return -1;
			}
			String appsIds = "";
			List<String> stringList = appInfo.getApps();
			if (stringList != null && !stringList.isEmpty()) {
				// Stored child ids missing from idList are appended to the caller's list itself,
				// e.g. stored [a,b,c] with idList [c,a] gives [c,a,b], written as "c,a,b".
				for (String string : stringList) {
					if (!idList.contains(string)) {
						idList.add(string);
					}
				}
				appsIds = getStringByList(idList);
			} else {
				appsIds = getStringByList(idList);
			}
			ContentValues values = new ContentValues();
			values.put("appsID", appsIds);
			return update(TABLE_APPSTORE_APP_LIST, values, "current_user_id = ? and app_id = ?", new String[] { String.valueOf(current_user_id), appId });
		}
	}

	/**
	 * 删除已关注的OCUOwner信息
	 */
	public int removeConversationOCUOwnerList(List<ConversationOCUOwner> list) {
		synchronized (uniqueInstance) {
			// result holds the count of the last delete only.
			int result = 0;
			for (int i = 0; i < list.size(); i++) {
				ConversationOCUOwner ocuowner = list.get(i);
				result = delete(TABLE_OCUOWNER_LIST, "current_user_id = ? and public_person_id = ?", new String[] { String.valueOf(ocuowner.getCurrent_user_id()), String.valueOf(ocuowner.getPublic_person_id()) });
			}
			return result;
		}
	}

	/**
	 * 通过OCU ID查询OCUOwner
	 */
	public ConversationOCUOwner queryConversationOCUOwnerByOCUId(int ocuid, int current_user_id) {
		// Matches ocu_json, which putConversationOCUOwnerValues fills from getOcuID(), against the
		// id as text; null when no owner matches. Runs without the lock.
		Cursor c = rawQuery("SELECT * FROM " + TABLE_OCUOWNER_LIST + " where current_user_id = ? and ocu_json = ?", new String[] { String.valueOf(current_user_id), String.valueOf(ocuid) });

		ConversationOCUOwner ocu = null;
		if (c.moveToFirst()) {
			ocu = new ConversationOCUOwner();
			getConversationOCUOwnerValues(ocu, c);

		}

		c.close();

		return ocu;
	}

	/**
	 * 查询对应的OCU
	 */
	public ConversationOCUOwner queryConversationOCUOwner(int public_person_id, int current_user_id) {
		synchronized (uniqueInstance) {
			// Null when the account does not follow this owner.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_OCUOWNER_LIST + " where current_user_id = ? and public_person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(public_person_id) });

			ConversationOCUOwner ocu = null;

			if (c.moveToFirst()) {
				ocu = new ConversationOCUOwner();
				getConversationOCUOwnerValues(ocu, c);
			}

			c.close();

			return ocu;
		}

	}

	public List<ConversationOCUOwner> queryConversationOCUOwnerList(int current_user_id) {
		synchronized (uniqueInstance) {
			List<ConversationOCUOwner> list = new ArrayList<ConversationOCUOwner>();
			// Sorted by display_order ascending, so reordered owners (0, 1, ...) come before newly
			// inserted ones.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_OCUOWNER_LIST + " where current_user_id = ? ORDER BY display_order ASC", new String[] { String.valueOf(current_user_id) });
			while (c.moveToNext()) {
				ConversationOCUOwner ocu = new ConversationOCUOwner();
				getConversationOCUOwnerValues(ocu, c);
				list.add(ocu);
			}
			c.close();

			return list;
		}

	}

	public List<ConversationOCUOwner> searchConversationOCUOwnerByCondition(int current_user_id, String keyword, int count) {
		synchronized (uniqueInstance) {
			List<ConversationOCUOwner> list = new ArrayList<ConversationOCUOwner>();
			// Substring match on the name with % around the keyword, limited to count rows.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_OCUOWNER_LIST + " where current_user_id = ? and person_name like ? ORDER BY display_order ASC LIMIT ?", new String[] { String.valueOf(current_user_id), '%' + keyword + '%', String.valueOf(count) });
			while (c.moveToNext()) {
				ConversationOCUOwner ocu = new ConversationOCUOwner();
				getConversationOCUOwnerValues(ocu, c);
				list.add(ocu);
			}
			c.close();

			return list;
		}
	}

	public List<ConversationOCUOwner> queryAllConversationOCUOwnerList(int account_id) {
		synchronized (uniqueInstance) {
			List<ConversationOCUOwner> list = new ArrayList<ConversationOCUOwner>();
			// Same rows as queryConversationOCUOwnerList but without ordering.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_OCUOWNER_LIST + " where current_user_id = ?", new String[] { String.valueOf(account_id) });
			while (c.moveToNext()) {
				ConversationOCUOwner ocu = new ConversationOCUOwner();
				getConversationOCUOwnerValues(ocu, c);
				list.add(ocu);
			}
			c.close();

			return list;
		}
	}

	public int removeConversationOCUOwnerInfo(int account_id, int user_id) {
		synchronized (uniqueInstance) {
			return delete(TABLE_OCUOWNER_LIST, "current_user_id = ? and public_person_id = ?", new String[] { String.valueOf(account_id), String.valueOf(user_id) });
		}
	}

	/**
	 * 校验当前用户是否已经关注
	 */
	public boolean checkConversationOCUOwnerSubscribed(int account_id, int public_person_id) {
		// count(0) returns one row even when nothing matches, so moveToFirst succeeds and the
		// count decides.
		Cursor c = rawQuery("SELECT count(0) FROM " + TABLE_OCUOWNER_LIST + " where current_user_id = ? and public_person_id = ?", new String[] { String.valueOf(account_id), String.valueOf(public_person_id) });

		boolean isexit = false;
		if (c.moveToFirst()) {
			int count = c.getInt(0);
			if (count > 0) {
				isexit = true;
			}
		}

		c.close();

		return isexit;
	}

	/**
	 * 插入消息列表，需要时保存最大的消息id和seq
	 */
	public int insertMessageList(List<ConversationMessage> list, int account_id, boolean is_save_exit_msg) {
		// Inserts a batch of messages and, when is_save_exit_msg is true, advances the stored last
		// message id and seq for the account.
		synchronized (uniqueInstance) {
			long result = -1;
			ContentValues values = new ContentValues();
			// The stored maxima are the starting values, so ids or seqs lower than what is already
			// saved never move them back.
			int last_msg_id = MXPreferenceEngine.getInstance(mContext).getConversationLastMessageID(account_id);
			int last_msg_seq = MXPreferenceEngine.getInstance(mContext).getConversationLastMessageSeq(account_id);
			int msg_id_max = last_msg_id;
			int msg_seq_max = last_msg_seq;
			for (int i = 0; i < list.size(); i++) {
				ConversationMessage message = list.get(i);
				// Cleared for each message because putMessageValues only conditionally puts EXT_1;
				// otherwise one message's local file path would be stored on the next.
				values.clear();
				putMessageValues(account_id, message, values);
				try {
					result = insert(TABLE_CONVERSATION_MESSAGE_LIST, null, values);
					MXLog.log("mxpush", "[DB] inserted msg list id is {} and seq is {}", message.getMessage_id(), message.getSeq());
					MXLog.log("mxmessage", "[fromlastseen]  insert success msg id {} ", message.getMessage_id());

				} catch (Exception e) {
					// A failed insert is logged and the loop continues; the maxima below are still
					// updated from that message.
					MXLog.log("mxpush", "[DB] inserted msg list fail id is {}", message.getMessage_id());
					MXLog.log("mxmessage", "[fromlastseen]  insert exception is {}", e);
					MXLog.e("mx_app_warning", e);
				}
				if (is_save_exit_msg) {
					if (message.getMessage_id() > msg_id_max) {
						msg_id_max = message.getMessage_id();
					}
					if (message.getSeq() > msg_seq_max) {
						msg_seq_max = message.getSeq();
					}
				}
			}
			if (is_save_exit_msg) {
				// Saved only when either maximum grew, e.g. stored id 100 and seq 50 with a batch
				// of ids 98 and 105 and seqs 49 and 52 saves 105 and 52.
				if (msg_id_max > last_msg_id || msg_seq_max > last_msg_seq) {
					MXPreferenceEngine.getInstance(mContext).saveConversationLastMessageInfo(msg_id_max, msg_seq_max, account_id);
				}
			}

			// The row id of the last successful insert, or -1 if none succeeded.
			return (int) result;
		}
	}

	/**
	 * 删除消息
	 */
	public int deleteMessage(int id, int current_user_id) {
		synchronized (uniqueInstance) {
			// Removes the row outright, unlike deleteMessages, which only marks it.
			return delete(TABLE_CONVERSATION_MESSAGE_LIST, "message_id = ? and current_user_id = ?", new String[] { String.valueOf(id), String.valueOf(current_user_id) });
		}
	}

	/**
	 * 同步删除消息-置状态
	 */
	public int deleteMessages(List<ConversationMessage> list, int current_user_id) {
		synchronized (uniqueInstance) {
			int result = 0;
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				// Status 4 hides a message from every query that filters status <> 4 while keeping
				// the row; the return is the total rows marked.
				values.put("status", 4);
				result = result + update(TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ? and current_user_id = ?", new String[] { String.valueOf(list.get(i).getMessage_id()), String.valueOf(current_user_id) });
			}

			return result;
		}
	}

	/**
	 * 将消息彻底从数据库clean掉
	 */
	public int deleteMessagesForth(List<ConversationMessage> list, int current_user_id) {
		synchronized (uniqueInstance) {
			int result = 0;
			for (int i = 0; i < list.size(); i++) {
				// Physically deletes the rows and returns the total removed.
				result = result + delete(TABLE_CONVERSATION_MESSAGE_LIST, "message_id = ? and current_user_id = ?", new String[] { String.valueOf(list.get(i).getMessage_id()), String.valueOf(current_user_id) });
			}

			return result;
		}
	}

	/**
	 * 检测本地id对应的消息是否存在
	 */
	public boolean checkMessageLocalId(String local_id, int current_user_id) {
		synchronized (uniqueInstance) {
			// An empty or null local id returns false without querying.
			if (TextUtils.isEmpty(local_id)) {
				return false;
			}

			boolean flag = false;
			Cursor c = rawQuery("SELECT count(0) FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where local_id = ? and current_user_id = ?", new String[] { local_id, String.valueOf(current_user_id) });
			if (c.moveToFirst()) {
				int num = c.getInt(0);
				if (num > 0) {
					flag = true;
				}
			}

			c.close();

			return flag;
		}
	}

	/**
	 * 通过local id更新消息体
	 */
	public int updateMessageByLocalId(ConversationMessage message, int current_user_id) {
		// account_id for the stored row comes from the cached current user, while the match uses
		// local_id and the given user id; -1 is returned if the update throws.
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			putMessageValues(account.getAccount_id(), message, values);
			try {
				return update(TABLE_CONVERSATION_MESSAGE_LIST, values, "local_id = ? and current_user_id = ?", new String[] { message.getLocal_id(), String.valueOf(current_user_id) });
			} catch (Exception e) {
			}
			return -1;
		}
	}

	/**
	 * 插入消息
	 */
	public int insertMessage(ConversationMessage message, int account_id, boolean is_save_exit_msg) {
		synchronized (uniqueInstance) {
			long result = -1;
			ContentValues values = new ContentValues();
			putMessageValues(account_id, message, values);
			try {
				// On failure the error is logged and -1 is returned; on success the new row id.
				result = insert(TABLE_CONVERSATION_MESSAGE_LIST, null, values);
				MXLog.log("mxpush", "[DB] insert msg id {}", message.getMessage_id());
				MXLog.log("mxmessage", "[push]  insert success msg id {} ", message.getMessage_id());

			} catch (Exception e) {
				MXLog.log("mxpush", "[DB] insert msg fail  id is {}", message.getMessage_id());
				MXLog.log("mxmessage", "[push]  insert exception is {}", e);
				MXLog.e("mx_app_warning", e);
			}

			return (int) result;
		}

	}

	/**
	 * 插入本地id的消息
	 */
	public int insertLocalMessage(ConversationMessage message) {
		// The cached current user supplies account_id; -1 is returned when the insert throws.
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		synchronized (uniqueInstance) {
			long result = -1;
			ContentValues values = new ContentValues();
			putMessageValues(account.getAccount_id(), message, values);
			try {
				result = insert(TABLE_CONVERSATION_MESSAGE_LIST, null, values);
			} catch (Exception e) {
				return -1;
			}

			return (int) result;
		}

	}

	/**
	 * 查询 message 列表
	 */
	public List<ConversationMessage> queryMessageList(int conversation_id, int current_user_id, int limitcount) {

		// Same as the four-argument overload without stopping after the first row.
		return queryMessageList(conversation_id, current_user_id, limitcount, false);
	}

	/**
	 * 查询 message 列表
	 * 
	 * @param limitcount
	 *            加载数量
	 * @param singleresult
	 *            只取第一条
	 */
	public List<ConversationMessage> queryMessageList(int conversation_id, int current_user_id, int limitcount, boolean singleresult) {
		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();

			// The inner query takes the newest limitcount rows by id and the outer query puts them
			// back in ascending order; e.g. ids 1 to 10 with limit 3 gives [8,9,10]. Soft-deleted
			// rows (status 4) are skipped.
			Cursor c = rawQuery("SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and status <> ? ORDER BY id DESC limit ?) ORDER BY id ASC", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(4),
					String.valueOf(limitcount) });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
				// With singleresult only the first of those rows is kept, which is the oldest of
				// the newest limitcount, e.g. [8].
				if (singleresult) {
					break;
				}
			}
			c.close();

			return list;
		}
	}

	public List<ConversationMessage> queryMessageListWithout(int conversation_id, int current_user_id, int limitcount) {
		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();

			// Same newest-N window as queryMessageList, with system messages excluded before the
			// limit applies.
			Cursor c = rawQuery("SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and status <> ? and message_type != ? ORDER BY id DESC limit ?) ORDER BY id ASC", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(4), "system_message", String.valueOf(limitcount) });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			c.close();

			return list;
		}
	}

	public List<ConversationMessage> queryPersonalMessageList(int conversation_id, int current_user_id) {
		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();

			// All messages of the conversation except system and revoked ones, in ascending id
			// order; no limit and no status filter.
			Cursor c = rawQuery("SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and message_type != ? and message_type <> ? ORDER BY id DESC ) ORDER BY id ASC", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), "system_message", "revoked_message" });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			c.close();

			return list;
		}
	}

	public List<ConversationMessage> queryMessageListByMessageType(int conversation_id, int current_user_id, String messagetype) {
		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();

			// All messages of one type in the conversation, oldest first; soft-deleted rows are
			// included.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and message_type = ? ORDER BY id ASC", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), messagetype });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			c.close();

			return list;
		}
	}

	public List<ConversationMessage> querySystemMessageList(int conversation_id, int current_user_id) {
		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();

			// Only system messages of the conversation, oldest first; soft-deleted rows are
			// included.
			Cursor c = rawQuery("SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and message_type = ? and message_type <> ? ORDER BY id DESC ) ORDER BY id ASC", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), "system_message", "revoked_message" });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 查询对应会话中 message type 对应的message id
	 */
	public List<Integer> queryMessageIdsByMessageType(int conversation_id, int current_user_id, String messagetype) {
		synchronized (uniqueInstance) {
			List<Integer> list = new ArrayList<Integer>();

			// Returns only the server message ids of one type, oldest first, skipping status 4.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and message_type = ? and status <> ? ORDER BY id ASC, created_at ASC", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), messagetype, String.valueOf(4) });
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("message_id"));
				list.add(id);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 分页查询 message 列表
	 * 
	 * @param offset
	 *            偏移量
	 * @param limitcount
	 *            加载数量
	 */
	public List<ConversationMessage> queryMessageList(int conversation_id, int current_user_id, int offset, int limitcount) {
		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();

			// Pages backward from the newest message: offset skips the newest rows and limitcount
			// takes the next ones, returned oldest first. With ids 1 to 10, offset 3 and limit 3
			// give [5,6,7].
			Cursor c = rawQuery("SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and status <> ? ORDER BY id DESC " + " limit ? offset ?) ORDER BY id ASC, created_at ASC ", new String[] { String.valueOf(conversation_id),
					String.valueOf(current_user_id), String.valueOf(4), String.valueOf(limitcount), String.valueOf(offset) });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 按消息类型查询当前用户的消息
	 */
	public List<ConversationMessage> queryMessageListByMessageType(int account_id, String file_type) {
		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();

			// Searches every conversation of the account for one message type, oldest first, with
			// no status filter.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where current_user_id = ? and message_type = ? ORDER BY id ASC, created_at ASC , id ASC", new String[] { String.valueOf(account_id), file_type });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			if (null != c) {
				c.close();
			}

			return list;
		}
	}

	public List<ConversationMessage> queryMessageListBefore(int conversation_id, int current_user_id, int msgid, int limitcount) {
		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();

			// Rows with a local id strictly below msgid, newest first and limited; unlike the
			// window queries the result stays in descending order.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and id < ?  and status <> ? ORDER BY id DESC, created_at ASC LIMIT ?", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(msgid),
					String.valueOf(4), String.valueOf(limitcount) });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			c.close();

			return list;
		}
	}

	public List<ConversationMessage> queryMessageListAfter(int conversation_id, int current_user_id, int msgid) {
		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();

			// Rows from msgid onward, inclusive, oldest first and without a limit.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and id >= ?  and status <> ? ORDER BY id ASC, created_at ASC", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(msgid),
					String.valueOf(4) });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 查询会话的最后一条消息
	 */
	public ConversationMessage queryLastMessageByConversation(int conversation_id, int current_user_id) {
		synchronized (uniqueInstance) {
			// The newest non-deleted message by local id, or null when the conversation has none.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and status <> ? ORDER BY id DESC, created_at DESC limit 1", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id),
					String.valueOf(4) });
			ConversationMessage message = null;
			if (c.moveToFirst()) {
				message = new ConversationMessage();
				getMessageValues(message, c);
			}
			c.close();

			return message;
		}
	}

	public ConversationMessage queryLastMessageBySecretConversation(int conversation_id, int current_user_id) {
		synchronized (uniqueInstance) {
			// Secret-chat variant ordered by created_at and then message_id instead of the local
			// id.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and status <> ? and is_secret_chat = 'true' ORDER BY created_at DESC, message_id DESC limit 1", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(4) });
			ConversationMessage message = null;
			if (c.moveToFirst()) {
				message = new ConversationMessage();
				getMessageValues(message, c);
			}
			c.close();

			return message;
		}
	}

	/**
	 * 执行会话聊天记录查询，返回空列表
	 */
	public List<Conversation> querryAllMessageListByID(int conversation_id, int current_user_id) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();

			rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? ORDER BY seq ASC", new String[] { String.valueOf(current_user_id), String.valueOf(conversation_id) }).close();

			return list;
		}
	}

	/**
	 * 查询当前会话所有文件及图片
	 */
	public List<ConversationMessage> querryFileAndImageByID(int current_user_id, int conversation_id) {
		List<ConversationMessage> list = new ArrayList<ConversationMessage>();

		// Nine message types count as files or images here; soft-deleted rows are skipped and the
		// newest comes first.
		String sql = "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where (current_user_id = ? and conversation_id = ? and status <> ? and (message_type = ? or message_type = ? or message_type = ?or message_type = ? or message_type = ? or message_type = ?or message_type = ? or message_type = ? or message_type = ?)) ORDER BY id DESC";
		Cursor c = rawQuery(sql, new String[] { String.valueOf(current_user_id), String.valueOf(conversation_id), String.valueOf(4), "file", "image", "video", "txt", "doc", "xls", "ppt", "unknown", "zip" });
		while (c.moveToNext()) {
			ConversationMessage message = new ConversationMessage();
			getMessageValues(message, c);
			list.add(message);
		}
		c.close();

		return list;
	}

	/**
	 * 按文件名模糊查询当前会话的文件
	 */
	public List<ConversationMessage> fuzzyQueryFile(int current_user_id, int conversation_id, String filterword) {
		List<ConversationMessage> list = new ArrayList<ConversationMessage>();

		// Name search over six file types, wrapping the filter in %; unlike querryFileAndImageByID
		// it has no status filter.
		String sql = "SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where (current_user_id = ? and conversation_id = ? and (message_type = ?or message_type = ? or message_type = ? or message_type = ?or message_type = ? or message_type = ? ) and name like ?) ORDER BY id DESC";
		Cursor c = rawQuery(sql, new String[] { String.valueOf(current_user_id), String.valueOf(conversation_id), "file", "txt", "doc", "xls", "ppt", "unknown", '%' + filterword + '%' });
		while (c.moveToNext()) {
			ConversationMessage message = new ConversationMessage();
			getMessageValues(message, c);
			list.add(message);
		}
		c.close();

		return list;
	}

	/**
	 * 通过message_id查询消息
	 */
	public ConversationMessage queryMessageByID(String message_id, int current_user_id) {
		synchronized (uniqueInstance) {
			// When several rows share the message id for this account, the one with the highest
			// local id is returned.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where message_id = ? and current_user_id = ? ORDER BY id DESC limit 1", new String[] { message_id, String.valueOf(current_user_id) });
			ConversationMessage message = null;
			if (c.moveToFirst()) {
				message = new ConversationMessage();
				getMessageValues(message, c);
			}
			c.close();
			return message;
		}
	}

	public ConversationMessage queryMessageByAccountId(String message_id, int account_id) {
		synchronized (uniqueInstance) {
			// Matches the account_id column, which putMessageValues fills from the caller's
			// account, instead of current_user_id.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where message_id = ? and account_id = ? ORDER BY id DESC limit 1", new String[] { message_id, String.valueOf(account_id) });
			ConversationMessage message = null;
			if (c.moveToFirst()) {
				message = new ConversationMessage();
				getMessageValues(message, c);
			}
			c.close();
			return message;
		}
	}

	/**
	 * 根据seq获取对应的消息
	 */
	public ConversationMessage queryMessageBySeq(int seq, int current_user_id) {
		synchronized (uniqueInstance) {
			// Returns the row with the highest local id for this seq and account, or null.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where seq = ? and current_user_id = ? ORDER BY id DESC limit 1", new String[] { String.valueOf(seq), String.valueOf(current_user_id) });
			ConversationMessage message = null;
			if (c.moveToFirst()) {
				message = new ConversationMessage();
				getMessageValues(message, c);
			}
			c.close();
			return message;
		}
	}

	/**
	 * 根据messageid 获取对应的conversationid
	 */
	public int queryConversationIDByMessageID(String message_id) {
		synchronized (uniqueInstance) {
			// No account filter; -1 when no row holds this message id.
			Cursor c = rawQuery("SELECT conversation_id FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where message_id = ? LIMIT 1", new String[] { message_id });
			int conversation_id = -1;
			if (c.moveToFirst()) {
				conversation_id = c.getInt(0);
			}
			c.close();
			return conversation_id;
		}
	}

	/**
	 * 以文本的方式查找对应的message
	 */
	public List<ConversationMessage> queryMessageListByCondition(int current_user_id, String keyword, int limit) {
		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();
			// Body-text search across the account's conversations, excluding soft-deleted, revoked
			// and secret-chat messages, newest first; % and _ in the keyword act as LIKE
			// wildcards.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where current_user_id = ? and message_type <> ? and status != ? and body_text like ? and message_type <> ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY id DESC LIMIT ?", new String[] { String.valueOf(current_user_id),
					"text_message,notice_message", String.valueOf(4), '%' + keyword + '%', "revoked_message", String.valueOf(limit) });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			c.close();
			return list;
		}
	}

	/**
	 * 查询指定用户的聊天内容
	 * 
	 * @param min_message_id
	 *            id下限
	 * @param max_message_id
	 *            id上限
	 * @param sender_ids
	 *            逗号分隔的发送者id
	 */
	public List<ConversationMessage> queryVipMessageList(int conversation_id, int current_user_id, int min_message_id, int max_message_id, String sender_ids) {

		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();
			String[] ids = splitIds(sender_ids);
			// Inner query narrows to the conversation, messages from others, and local ids between
			// min and max inclusive; the outer query keeps only the listed senders. An empty
			// sender list gives "in ()" and an empty result.
			Cursor c = rawQuery("SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and sender_id <> ?  and id >= ?  and id <= ? ORDER BY id DESC) where sender_id in (" + inPlaceholders(ids.length) + ")", concatArgs(new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(current_user_id),
					String.valueOf(min_message_id), String.valueOf(max_message_id) }, ids));
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 是否有VIPMessage
	 */
	public boolean checkUnreadVipMessage(int conversation_id, int current_user_id, int messageid, String sender_ids) {

		String[] ids = splitIds(sender_ids);
		// Counts messages from the listed senders whose server message_id is at least messageid,
		// excluding the current user's own; any match returns true.
		Cursor c = rawQuery("SELECT count(0) FROM (SELECT sender_id, message_id FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and sender_id <> ? and message_id >= ? ORDER BY created_at DESC) where sender_id in (" + inPlaceholders(ids.length) + ")", concatArgs(new String[] { String.valueOf(conversation_id),
				String.valueOf(current_user_id), String.valueOf(current_user_id), String.valueOf(messageid) }, ids));

		boolean isexit = false;
		if (c.moveToFirst()) {
			int count = c.getInt(0);
			if (count > 0) {
				isexit = true;
			}
		}

		c.close();

		return isexit;
	}

	/**
	 * 获取会话第一条未读消息
	 */
	public ConversationMessage queryUnreadMessageStartFrom(int conversation_id, int current_user_id, int limit) {
		synchronized (uniqueInstance) {
			// Looks at the newest limit messages sent by others, excluding system messages, and
			// returns the oldest of them. With others' messages at ids 4, 6 and 9 and limit 3, it
			// returns id 4.
			Cursor c = rawQuery("SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and sender_id <> ? and message_type != ?ORDER BY id DESC limit ?) ORDER BY id ASC limit 1", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id),
					String.valueOf(current_user_id), "system_message", String.valueOf(limit) });
			ConversationMessage message = null;
			if (c.moveToFirst()) {
				message = new ConversationMessage();
				getMessageValues(message, c);
			}
			c.close();

			return message;
		}
	}

	/**
	 * 获取会话最后一条未读消息
	 */
	public ConversationMessage queryUnreadMessageEndLast(int conversation_id, int current_user_id, int limit) {
		synchronized (uniqueInstance) {
			// Same window, with the outer sort descending, so the single row is the newest one, id
			// 9 in the example above; moveToLast on a one-row cursor reaches that same row.
			Cursor c = rawQuery("SELECT * FROM (SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where conversation_id = ? and current_user_id = ? and sender_id <> ? and message_type != ?ORDER BY id DESC limit ?) ORDER BY id DESC limit 1", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id),
					String.valueOf(current_user_id), "system_message", String.valueOf(limit) });
			ConversationMessage message = null;
			if (c.moveToLast()) {
				message = new ConversationMessage();
				getMessageValues(message, c);
			}
			c.close();

			return message;
		}
	}

	/**
	 * 插入常联系人
	 */
	public int insertPersonalContact(List<ContactPeople> list, int current_user_id) {
		synchronized (uniqueInstance) {
			long result = 0;
			for (int j = 0; j < list.size(); j++) {
				ContentValues values = new ContentValues();

				ContactPeople contact = list.get(j);

				// Each contact is replaced by deleting any existing row for the account and person
				// and then inserting; result adds deleted counts and new row ids together.
				result = result + delete(TABLE_PERSONAL_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(contact.getPerson_id()) });

				putPersonalContactValues(contact, values, current_user_id);

				result = result + insert(TABLE_PERSONAL_CONTACT_LIST, null, values);

			}

			return (int) result;
		}
	}

	/**
	 * 删除个人通讯录列表
	 */
	public int deletePersonalContact(List<ContactPeople> list, int current_user_id) {
		synchronized (uniqueInstance) {
			int result = 0;

			for (int j = 0; j < list.size(); j++) {
				ContactPeople contact = list.get(j);
				// Returns the total number of rows removed for the listed people.
				result += delete(TABLE_PERSONAL_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(contact.getPerson_id()) });
			}
			return result;
		}
	}

	/**
	 * 更新通讯录联系人
	 */
	public int updateContactInfo(WBPersonExtension contact) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();

			// Used when the profile arrives as WBPersonExtension: its name, phone, department and
			// title fields map onto the contact columns, and permission and email_exts are updated
			// too.
			values.put("person_name", contact.getName());
			values.put("mobile_number", contact.getCellvoice1());
			values.put("preferred_mobile", contact.getPreferred_mobile());
			values.put("pinyin", contact.getPinyin());
			values.put("short_pinyin", contact.getShort_pinyin());
			values.put("avatar_url", contact.getAvatar_urlForDB());
			values.put("department_name", contact.getDepartment());
			values.put("email", contact.getEmail());
			values.put("work_number", contact.getWorkvoice());
			values.put("call_phones", contact.getCall_phones());
			values.put("email_exts", contact.getEmail_exts());
			values.put("permission", contact.getPermission());
			values.put("EXT_1", contact.getTitle());
			// Matches person_id alone, so the person's row under every account is updated.
			return update(TABLE_PERSONAL_CONTACT_LIST, values, "person_id = ?", new String[] { String.valueOf(contact.getId()) });
		}
	}

	/**
	 * 更新通讯录联系人
	 */
	public int updateContactInfo(ContactPeople contact) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();

			// Unlike the WBPersonExtension overload this one writes login_name but not permission
			// or email_exts; it also matches on person_id across all accounts.
			values.put("person_name", contact.getPerson_name());
			values.put("mobile_number", contact.getMobile_number());
			values.put("preferred_mobile", contact.getPreferred_mobile());
			values.put("pinyin", contact.getPinyin());
			values.put("short_pinyin", contact.getShort_pinyin());
			values.put("avatar_url", contact.getAvatar_urlForDB());
			values.put("department_name", contact.getDept_name());
			values.put("email", contact.getEmail());
			values.put("work_number", contact.getWork_number());
			values.put("call_phones", contact.getCall_phones());
			values.put("login_name", contact.getLogin_name());
			values.put("EXT_1", contact.getTitle());
			int result = update(TABLE_PERSONAL_CONTACT_LIST, values, "person_id = ?", new String[] { String.valueOf(contact.getPerson_id()) });

			return result;
		}
	}

	/**
	 * 删除联系人信息
	 */
	public int removePersonalContactInfo(int account_id, int user_id) {
		synchronized (uniqueInstance) {

			// Deletes one person for one account and returns the count.
			return delete(TABLE_PERSONAL_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] { String.valueOf(account_id), String.valueOf(user_id) });
		}
	}

	/**
	 * 查询对应的PeopleContact
	 */
	public ContactPeople queryPersonalPeopleConact(int current_user_id, int user_id) {
		synchronized (uniqueInstance) {
			Cursor c = rawQuery("SELECT * FROM " + TABLE_PERSONAL_CONTACT_LIST + " where current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(user_id) });

			ContactPeople people = null;
			// Every matching row is mapped and the last one wins; null when none exists.
			while (c.moveToNext()) {
				people = new ContactPeople(IContact.ContactType.PEOPLE);
				getPersonalContactValues(people, c);
			}
			c.close();

			return people;
		}
	}

	/**
	 * 查询常联系人列表
	 */
	public List<ContactPeople> queryPersonalPeopleConactList(int current_user_id) {
		synchronized (uniqueInstance) {

			List<ContactPeople> list = new ArrayList<ContactPeople>();
			// Only rows with role_code 1 are listed.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_PERSONAL_CONTACT_LIST + " where role_code = 1 and current_user_id = ?", new String[] { String.valueOf(current_user_id) });
			while (c.moveToNext()) {
				ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
				getPersonalContactValues(people, c);
				list.add(people);
			}
			c.close();

			return list;
		}

	}

	/**
	 * 按关键字搜索常联系人
	 */
	public List<IContact> searchPersonalContactList(int current_user_id, String keyword) {
		synchronized (uniqueInstance) {

			List<IContact> list = new ArrayList<IContact>();
			// Substring search over pinyin, short pinyin, name and both phone columns; unlike
			// queryPersonalPeopleConactList there is no role_code filter.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_PERSONAL_CONTACT_LIST + " where current_user_id = ? and (short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ?)", new String[] { String.valueOf(current_user_id), '%' + keyword + '%', '%' + keyword + '%',
					'%' + keyword + '%', '%' + keyword + '%', '%' + keyword + '%' });
			while (c.moveToNext()) {
				ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
				getPersonalContactValues(people, c);
				list.add(people);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 是否为常联系人
	 */
	public boolean checkPersonalConact(int current_user_id, int user_id) {
		// true when the person is stored as a personal contact for the account; runs without the
		// lock.
		Cursor c = rawQuery("SELECT count(0) FROM " + TABLE_PERSONAL_CONTACT_LIST + " where current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(user_id) });
		boolean isexit = false;
		if (c.moveToFirst()) {
			int count = c.getInt(0);
			if (count > 0) {
				isexit = true;
			}
		}

		c.close();

		return isexit;
	}

	/**
	 * 插入VIP列表
	 */
	public int insertVipContact(List<ContactPeople> list, int current_user_id) {
		synchronized (uniqueInstance) {
			long result = 0;
			// One ContentValues serves every contact because putVipContactValues always puts the
			// same keys, overwriting the previous values.
			ContentValues values = new ContentValues();
			for (int j = 0; j < list.size(); j++) {

				ContactPeople contact = list.get(j);

				// Delete-then-insert replaces any existing VIP row; result adds deleted counts and
				// new row ids.
				result = result + delete(TABLE_VIP_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(contact.getPerson_id()) });

				putVipContactValues(contact, values, current_user_id);

				result = result + insert(TABLE_VIP_CONTACT_LIST, null, values);

			}

			return (int) result;
		}
	}

	/**
	 * 删除VIP联系人
	 */
	public int deleteVipContact(List<ContactPeople> list, int current_user_id) {
		synchronized (uniqueInstance) {
			int result = 0;

			for (int j = 0; j < list.size(); j++) {
				ContactPeople contact = list.get(j);
				// Returns the total rows removed.
				result += delete(TABLE_VIP_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(contact.getPerson_id()) });
			}
			return result;
		}
	}

	/**
	 * 删除VIP联系人信息
	 */
	public int removeVipContactInfo(int account_id, int user_id) {
		synchronized (uniqueInstance) {
			// Removes one VIP entry for one account.
			return delete(TABLE_VIP_CONTACT_LIST, "current_user_id = ? and person_id = ?", new String[] { String.valueOf(account_id), String.valueOf(user_id) });
		}
	}

	/**
	 * 更新VIP联系人信息
	 */
	public int updateVipContactInfo(WBPersonExtension contact) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();

			// Same field mapping as the personal-contact overload minus title and permission,
			// since the VIP table has no such columns.
			values.put("person_name", contact.getName());
			values.put("mobile_number", contact.getCellvoice1());
			values.put("preferred_mobile", contact.getPreferred_mobile());
			values.put("pinyin", contact.getPinyin());
			values.put("short_pinyin", contact.getShort_pinyin());
			values.put("avatar_url", contact.getAvatar_urlForDB());
			values.put("department_name", contact.getDepartment());
			values.put("email", contact.getEmail());
			values.put("work_number", contact.getWorkvoice());
			values.put("call_phones", contact.getCall_phones());
			values.put("email_exts", contact.getEmail_exts());
			// Matches person_id across all accounts.
			return update(TABLE_VIP_CONTACT_LIST, values, "person_id = ?", new String[] { String.valueOf(contact.getId()) });
		}
	}

	/**
	 * 更新VIP联系人信息
	 */
	public int updateVipContactInfo(ContactPeople contact) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();

			// Matches person_id across all accounts and includes login_name.
			values.put("person_name", contact.getPerson_name());
			values.put("mobile_number", contact.getMobile_number());
			values.put("preferred_mobile", contact.getPreferred_mobile());
			values.put("pinyin", contact.getPinyin());
			values.put("short_pinyin", contact.getShort_pinyin());
			values.put("avatar_url", contact.getAvatar_urlForDB());
			values.put("department_name", contact.getDept_name());
			values.put("email", contact.getEmail());
			values.put("work_number", contact.getWork_number());
			values.put("call_phones", contact.getCall_phones());
			values.put("login_name", contact.getLogin_name());

			return update(TABLE_VIP_CONTACT_LIST, values, "person_id = ?", new String[] { String.valueOf(contact.getPerson_id()) });
		}
	}

	/**
	 * 查询对应的VIP联系人
	 */
	public ContactPeople queryVipPeopleConact(int current_user_id, int user_id) {
		synchronized (uniqueInstance) {
			Cursor c = rawQuery("SELECT * FROM " + TABLE_VIP_CONTACT_LIST + " where current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(user_id) });

			ContactPeople people = null;
			// The last matching row wins; null when none exists.
			while (c.moveToNext()) {
				people = new ContactPeople(IContact.ContactType.PEOPLE);
				getVipContactValues(people, c);
			}
			c.close();

			return people;
		}

	}

	/**
	 * 查询VIP联系人列表
	 */
	public List<ContactPeople> queryVipConactList(int current_user_id) {
		synchronized (uniqueInstance) {
			List<ContactPeople> list = new ArrayList<ContactPeople>();
			// Only role_code 1 rows, in the order SQLite returns them.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_VIP_CONTACT_LIST + " where role_code = 1 and current_user_id = ?", new String[] { String.valueOf(current_user_id) });
			while (c.moveToNext()) {
				ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
				getVipContactValues(people, c);
				list.add(people);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 校验是否为重要联系人
	 */
	public boolean checkVipConact(int current_user_id, int user_id) {
		// true when a VIP row exists for this account and person; runs without the lock.
		Cursor c = rawQuery("SELECT count(0) FROM " + TABLE_VIP_CONTACT_LIST + " where current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(user_id) });

		boolean isexit = false;
		if (c.moveToFirst()) {
			int count = c.getInt(0);
			if (count > 0) {
				isexit = true;
			}
		}

		c.close();

		return isexit;
	}

	/**
	 * 查询满足条件的VIP联系人
	 */
	public List<ContactPeople> queryVipContactListWithCondition(int current_user_id, String keyword) {
		synchronized (uniqueInstance) {
			List<ContactPeople> list = new ArrayList<ContactPeople>();
			// role_code 1 rows matching the keyword in any of five name or phone columns; uses
			// mWriteDatabase directly.
			Cursor c = mWriteDatabase.rawQuery("SELECT * FROM " + TABLE_VIP_CONTACT_LIST + " where role_code = 1 and current_user_id = ? and ( short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ? )", new String[] { String.valueOf(current_user_id), '%' + keyword + '%', '%' + keyword + '%',
					'%' + keyword + '%', '%' + keyword + '%', '%' + keyword + '%', });
			while (c.moveToNext()) {
				ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
				getVipContactValues(people, c);
				list.add(people);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 查询VIP联系人id列表
	 */
	public List<String> queryVipConactIDList(int current_user_id) {
		synchronized (uniqueInstance) {
			List<String> list = new ArrayList<String>();
			// Returns only the person ids, converted to strings, for role_code 1 VIP rows.
			Cursor c = rawQuery("SELECT person_id FROM " + TABLE_VIP_CONTACT_LIST + " where role_code = 1 and current_user_id = ?", new String[] { String.valueOf(current_user_id) });
			while (c.moveToNext()) {
				int id = c.getInt(0);
				list.add(String.valueOf(id));
			}
			c.close();

			return list;
		}
	}

	/**
	 * 查询满足条件的常联系人
	 */
	public List<ContactPeople> queryPersonalPeopleConactListWithCondition(int current_user_id, String keyword) {
		synchronized (uniqueInstance) {
			List<ContactPeople> list = new ArrayList<ContactPeople>();
			// Personal-contact counterpart of the VIP keyword search, also restricted to role_code
			// 1 and run on mWriteDatabase directly.
			Cursor c = mWriteDatabase.rawQuery("SELECT * FROM " + TABLE_PERSONAL_CONTACT_LIST + " where role_code = 1 and current_user_id = ? and ( short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ? )", new String[] { String.valueOf(current_user_id), '%' + keyword + '%', '%' + keyword + '%',
					'%' + keyword + '%', '%' + keyword + '%', '%' + keyword + '%', });
			while (c.moveToNext()) {
				ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
				getPersonalContactValues(people, c);
				list.add(people);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 更新消息
	 */
	public int updateLocalMessage(ConversationMessage message) {
		// Returns -1 before locking when no user is cached; otherwise rewrites every mapped column
		// of the row matched by local primary key id.
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account == null) {
			return -1;
		}
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			putMessageValues(account.getAccount_id(), message, values);
			try {
				return update(TABLE_CONVERSATION_MESSAGE_LIST, values, "id = ?", new String[] { String.valueOf(message.getId()) });
			} catch (Exception e) {
				return -1;
			}
		}

	}

	/**
	 * 更新已读消息
	 */
	public int markReadLocalMessage(int[] message_list) {
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		// Needs both a cached account and a current identity; the identity id is matched against
		// current_user_id.
		if (account == null || account.getCurrentIdentity() == null) {
			return -1;
		}
		UserIdentity user = account.getCurrentIdentity();

		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			int result = -1;
			// The same ContentValues serves every id; the return value is the last update's count,
			// and exceptions are swallowed.
			for (int id : message_list) {
				try {
					values.put("unread", "false");
					result = update(TABLE_CONVERSATION_MESSAGE_LIST, values, "current_user_id = ? and message_id = ?", new String[] { String.valueOf(user.getId()), String.valueOf(id) });

				} catch (Exception e) {
				}
			}
			return result;
		}

	}

	/**
	 * 更新已读消息，返回更新失败的消息id
	 */
	public List<Integer> markReadLocalMessage(List<Integer> message_list) {
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		// Unlike the int[] overload this matches the account_id column using the account's own id.
		if (account == null || account.getCurrentIdentity() == null) {
			return null;
		}
		UserIdentity user = account.getCurrentIdentity();
		synchronized (uniqueInstance) {
			int result = -1;
			List<Integer> message_list_wrong = new ArrayList<Integer>();

			ContentValues values = new ContentValues();

			for (Integer id : message_list) {
				try {
					values.put("unread", "false");
					result = update(TABLE_CONVERSATION_MESSAGE_LIST, values, "account_id = ? and message_id = ?", new String[] { String.valueOf(account.getAccount_id()), String.valueOf(id) });

				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}
				// Ids whose update changed no row are collected and returned, so the caller can
				// retry them.
				if (result <= 0) {
					message_list_wrong.add(id);
				}

			}

			return message_list_wrong;
		}

	}

	public int markReadLocalMessage(int message_id) {
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		// Single-message form of the account_id-based mark: the update count, or -1 when no
		// account or identity is cached or the update throws.
		if (account == null || account.getCurrentIdentity() == null) {
			return -1;
		}
		int result = -1;
		synchronized (uniqueInstance) {
			try {
				ContentValues values = new ContentValues();
				values.put("unread", "false");
				result = update(TABLE_CONVERSATION_MESSAGE_LIST, values, "account_id = ? and message_id = ?", new String[] { String.valueOf(account.getAccount_id()), String.valueOf(message_id) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 更新Conversation信息，并把旧会话id的消息转到新会话id下
	 */
	public void updateLocalConversation(int conversation_id, Conversation conversation) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// Rewrites the conversation row found by its local primary key, then moves messages
			// from the old conversation id to the new one.
			putConversationValues(conversation, values);
			// draft_text is removed so the stored draft survives this rewrite.
			values.remove("draft_text");// 不更新草稿到sqlite中
			try {
				update(TABLE_CONVERSATION_LIST, values, "id = ?", new String[] { String.valueOf(conversation.getId()) });
				values = new ContentValues();
				values.put("conversation_id", conversation.getConversation_id());

				// Matches the old conversation_id across all accounts; any exception in either
				// update is swallowed.
				update(TABLE_CONVERSATION_MESSAGE_LIST, values, "conversation_id = ?", new String[] { String.valueOf(conversation_id) });

			} catch (Exception e) {
			}

			return;
		}

	}

	/**
	 * 更新邮件联系人，不存在时插入
	 */
	public int updateMailContact(MailContact mailContact) {
		synchronized (uniqueInstance) {
			// Upsert keyed on address plus account, using mWriteDatabase directly for the
			// existence check.
			Cursor c = mWriteDatabase.rawQuery("SELECT count(0) FROM " + TABLE_MAIL_ADDRESS_RECENT + " WHERE address = ? and current_user_id = ?", new String[] { mailContact.getEmail(), String.valueOf(mailContact.getCurrent_user_id()) });
			boolean isexit = false;
			if (c.moveToFirst()) {
				int count = c.getInt(0);
				if (count > 0) {
					isexit = true;
				}
			}
			c.close();

			ContentValues values = new ContentValues();
			if (isexit) {

				// Existing addresses only refresh the timestamp, name and avatar.
				values.put("update_at", mailContact.getUpdate_at());
				values.put("name", mailContact.getName());
				values.put("user_avatar", mailContact.getUser_avatar());

				update(TABLE_MAIL_ADDRESS_RECENT, values, "address = ? and current_user_id = ?", new String[] { mailContact.getEmail(), String.valueOf(mailContact.getCurrent_user_id()) });
			} else {
				putMailContactValue(mailContact, values);

				insert(TABLE_MAIL_ADDRESS_RECENT, null, values);
			}
			// Always returns 1, whichever path ran.
			return 1;
		}
	}

	/**
	 * 查询最近邮箱用户
	 */
	public List<MailContact> queryRecentMailContacts(int account_id, String keyword) {
		synchronized (uniqueInstance) {
			List<MailContact> list = new ArrayList<MailContact>();
			Cursor c = null;
			if (keyword != null && !"".equals(keyword)) {
				// A non-empty keyword filters addresses by substring; either way at most three
				// rows are returned, newest update_at first.
				c = rawQuery("SELECT * FROM " + TABLE_MAIL_ADDRESS_RECENT + " where current_user_id = ? and address like ? ORDER BY update_at DESC limit 3", new String[] { String.valueOf(account_id), '%' + keyword + '%' });
			} else {
				c = rawQuery("SELECT * FROM " + TABLE_MAIL_ADDRESS_RECENT + " where current_user_id = ? ORDER BY update_at DESC limit 3", new String[] { String.valueOf(account_id) });
			}

			while (c.moveToNext()) {
				MailContact contact = new MailContact();
				getMailConactValue(contact, c);
				list.add(contact);
			}

			c.close();

			return list;
		}

	}

	/**
	 * 更新用户的邮箱地址
	 */
	public int updateContactMailAddress(int user_id, int current_user_id, String email) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			values.put("address", email);

			// Rewrites the stored address of one user for one account.
			return update(TABLE_MAIL_ADDRESS_RECENT, values, "user_id = ? and current_user_id = ?", new String[] { String.valueOf(user_id), String.valueOf(current_user_id) });
		}
	}

	/**
	 * 更新App的版本信息
	 */
	public int updateAppVersion(AppInfo info) {
		synchronized (uniqueInstance) {

			int result = 0;

			ContentValues values = new ContentValues();

			values.put("version", info.getVersion());
			values.put("version_code", info.getVersion_code());

			try {
				// Matches app_id alone, so the version is updated under every account; exceptions
				// are logged and 0 is returned.
				result = result + update(TABLE_APPSTORE_APP_LIST, values, "app_id = ?", new String[] { String.valueOf(info.getApp_id()) });
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}

			return result;
		}

	}

	/**
	 * 更新App列表，不存在的App插入
	 */
	public int updateAppList(List<AppInfo> appList) {
		// Updates apps that are already stored and inserts the rest, then marks categories of
		// default-installed apps; the return adds update counts and new row ids.
		synchronized (uniqueInstance) {

			int result = 0;

			// Collects category ids of default-installed apps from both branches so updateCategory
			// runs once after the loop.
			List<String> defaultList = new ArrayList<String>();

			for (int i = 0; i < appList.size(); i++) {
				AppInfo info = appList.get(i);

				// The check runs without the lock of its own, but updateAppList already holds
				// uniqueInstance.
				boolean is_exist = checkAppSubscribed(info.getApp_id(), info.getCurrent_user_id());
				if (is_exist) {
					// An existing row gets only the columns below, so app_order is kept unless a
					// config flag below says otherwise.
					ContentValues values = new ContentValues();
					values.put("oid", info.getOid());
					values.put("android_launcher", info.getAndroid_launcher());
					values.put("type", info.getType());
					values.put("description", info.getDescription());
					values.put("avatar_url", info.getAvatar_url());
					values.put("auth_enable", info.isAuth_enable());
					values.put("name", info.getName());
					values.put("common_use", info.getCommonUse());

					if (info.getType() != 0) {
						values.put("is_default_install", info.isIs_default_install());
						values.put("network_id", info.getNetwork_id());
						values.put("package_name", info.getPackage_name());
						values.put("upgrade_info_url", info.getUpgrade_info_url());
						values.put("url", info.getUrl());
						values.put("version", info.getVersion());
						values.put("version_code", info.getVersion_code());
						values.put("show_in_flipper", info.getShow_in_flipper());
						values.put("flipper_avatar_url", info.getFlipper_avatar_url());
						values.put("hidden", info.isHidden());
						// With the order-by-server flag, a concrete app's server order is stored
						// as Integer.MAX_VALUE minus it, e.g. 5 becomes 2147483642 and 10 becomes
						// 2147483637, so ascending sorts put higher server orders first.
						if (ResourceUtil.getConfBoolean(mContext, "mx_appcenter_display_order_by_server_forever", false)) {
							values.put("app_order", Integer.MAX_VALUE - info.getApp_order());
						}
						if (info.getCategories() != null) {
							StringBuilder result1 = new StringBuilder();
							for (int j = 0; j < info.getCategories().size(); j++) {
								String category_id = info.getCategories().get(j);
								// 默认安装的应用，记录其所属分类
								if (info.isIs_default_install() && !defaultList.contains(category_id)) {
									defaultList.add(category_id);
								}
								if (j == 0) {
									result1.append(category_id);
								} else {
									result1.append(",");
									result1.append(category_id);
								}
							}
							values.put("categories", result1.toString());
						} else {// 无分类时清空categories
							// A null category list stores "", which getAppValues reads back as no
							// categories instead of keeping the old list.
							values.put("categories", "");
						}
						values.put("max_version_fingerprint", info.getMax_version_fingerprint());
						values.put("max_version_size", info.getMax_version_size());
						values.put("intranet_enable", String.valueOf(info.isIntranet_enable()));
						values.put("internet_enable", String.valueOf(info.isInternet_enable()));
					} else {
						values.put("bundled_install", info.isBundled_install());
						values.put("depth", info.getDepth());
						// With the order-by-server flag, category rows take the server order and
						// app list as they are, replacing the stored order.
						if (ResourceUtil.getConfBoolean(mContext, "mx_appcenter_display_order_by_server_forever", false)) {
							values.put("app_order", info.getApp_order());
							values.put("appsID", getStringByList(info.getApps()));
						} else {
							// Without it, the category's order is taken from the server only when
							// category display is configured.
							if (ResourceUtil.getConfBoolean(mContext, "mx_appcenter_category_show", false)) {
								values.put("app_order", info.getApp_order());
							}
							if (info.getApps() != null) {
								// 保留本地已有顺序，新增的应用追加在后面
								List<String> aList = info.getApps();
								String appsIDs;
								// Row exists here because checkAppSubscribed returned true above;
								// queryAppById re-enters uniqueInstance, which this thread already
								// holds.
								AppInfo orginAppInfo = queryAppById(info.getCurrent_user_id(), info.getApp_id());
								List<String> orginAppList = orginAppInfo.getApps();
								if (orginAppList != null && !orginAppList.isEmpty()) {
									List<String> newList = new ArrayList<>();
									for (int j = 0; j < orginAppList.size(); j++) {
										if (aList.contains(orginAppList.get(j))) {
											newList.add(orginAppList.get(j));
										}
									}
									for (String string : aList) {
										if (!newList.contains(string)) {
											newList.add(string);
										}
									}
									appsIDs = getStringByList(newList);
								} else {
									appsIDs = getStringByList(aList);
								}
								values.put("appsID", appsIDs);
							}

						}
					}

					try {
						result = result + update(TABLE_APPSTORE_APP_LIST, values, "app_id = ? and current_user_id = ?", new String[] { String.valueOf(info.getApp_id()), String.valueOf(info.getCurrent_user_id()) });
					} catch (Exception e) {
						MXLog.e("mx_app_warning", e);
					}
				} else {
					// insertApp adds its new row id to result and returns the sum.
					result = insertApp(info, result, defaultList);
				}
			}
			if (!defaultList.isEmpty()) {
				// Runs after all apps are written so the category rows it updates can come from
				// the same batch.
				updateCategory(defaultList);
			}
			return result;
		}

	}

	/**
	 * 将list拼接成逗号分隔的String
	 */
	private String getStringByList(List<String> list) {

		// Joins with commas and no trailing separator, e.g. ["a","b"] gives "a,b"; null or empty
		// gives "".
		StringBuilder appsIDs = new StringBuilder();
		if (list != null && !list.isEmpty()) {

			for (int k = 0; k < list.size(); k++) {
				if (k == list.size() - 1) {
					appsIDs.append(list.get(k));
				} else {
					appsIDs.append(list.get(k));
					appsIDs.append(",");
				}
			}

		}
		return appsIDs.toString();
	}

	/* 将分类标记为默认安装 */
	private void updateCategory(List<String> defaultList) {
		// Each collected category id is matched against the oid column and that row gets
		// is_default_install set to true.
		for (String ID : defaultList) {
			ContentValues values = new ContentValues();
			values.put("is_default_install", true);
			update(TABLE_APPSTORE_APP_LIST, values, "oid=?", new String[] { ID });
		}
	}

	public void insertApp(AppInfo info) {
		// Stand-alone insert with its own defaultList; it does not take uniqueInstance.
		List<String> defaultList = new ArrayList<String>();
		ContentValues values = new ContentValues();

		if (ResourceUtil.getConfBoolean(mContext, "mx_appcenter_display_order_by_server_forever", false)) {
			// With the order-by-server flag the order is inverted as in updateAppList; otherwise
			// the new app gets Integer.MAX_VALUE and sorts after ordered apps.
			info.setApp_order(Integer.MAX_VALUE - info.getApp_order());
		} else {
			info.setApp_order(Integer.MAX_VALUE);
		}
		putAppValues(info, values, defaultList);
		try {
			insert(TABLE_APPSTORE_APP_LIST, null, values);
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		if (!defaultList.isEmpty()) {
			updateCategory(defaultList);
		}
	}

	/**
	 * 插入App，返回result累加插入结果
	 */
	private int insertApp(AppInfo info, int result, List<String> defaultList) {
		// Insert used by updateAppList; result is the running total passed in and returned with
		// the new row id added.
		ContentValues values = new ContentValues();
		if (ResourceUtil.getConfBoolean(mContext, "mx_appcenter_display_order_by_server_forever", false)) {
			// Category rows keep their server order when category display is configured; every
			// other row is inverted against Integer.MAX_VALUE under the server flag, or set to
			// Integer.MAX_VALUE without it.
			if (info.getType() == 0 && ResourceUtil.getConfBoolean(mContext, "mx_appcenter_category_show", false)) {
				values.put("app_order", info.getApp_order());
			} else {
				info.setApp_order(Integer.MAX_VALUE - info.getApp_order());
			}
		} else {
			if (info.getType() == 0 && ResourceUtil.getConfBoolean(mContext, "mx_appcenter_category_show", false)) {
				values.put("app_order", info.getApp_order());
			} else {
				info.setApp_order(Integer.MAX_VALUE);
			}
		}

		// putAppValues also writes app_order from info, which equals the value already put for
		// category rows, so both paths store the same number.
		putAppValues(info, values, defaultList);
		try {
			result = result + (int) insert(TABLE_APPSTORE_APP_LIST, null, values);
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		return result;
	}

	/**
	 * 校验清单里是否存在
	 */
	public boolean checkAppSubscribed(String app_id, int current_user_id) {
		// count(0) always yields a row, so the count decides; runs without its own lock.
		Cursor c = rawQuery("SELECT count(0) FROM " + TABLE_APPSTORE_APP_LIST + " where app_id = ? and current_user_id = ?", new String[] { app_id, String.valueOf(current_user_id) });

		boolean isexit = false;
		if (c.moveToFirst()) {
			int count = c.getInt(0);
			if (count > 0) {
				isexit = true;
			}
		}
		c.close();
		return isexit;
	}

	/**
	 * 查询对应的app列表
	 */
	public List<AppInfo> queryAppList(int current_user_id) {
		synchronized (uniqueInstance) {
			List<AppInfo> list = new ArrayList<AppInfo>();

			// Sorted by app_order ascending, so apps set to Integer.MAX_VALUE by insertApp or
			// removeAppById come last.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_APPSTORE_APP_LIST + " where current_user_id = ? ORDER BY app_order ASC", new String[] { String.valueOf(current_user_id) });
			if (c == null) {
				return list;
			}
			while (c.moveToNext()) {
				AppInfo info = new AppInfo();
				getAppValues(info, c);
				list.add(info);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 获得对应ID的应用
	 */
	public AppInfo queryAppById(int current_user_id, String app_id) {
		synchronized (uniqueInstance) {
			AppInfo info = null;

			Cursor c = rawQuery("SELECT * FROM " + TABLE_APPSTORE_APP_LIST + " where current_user_id = ? and app_id = ? ", new String[] { String.valueOf(current_user_id), String.valueOf(app_id) });

			// If several rows match, the last one read is returned; null when none.
			while (c.moveToNext()) {
				info = new AppInfo();
				getAppValues(info, c);
			}
			c.close();

			return info;
		}
	}

	/**
	 * 获得对应ID的应用
	 */
	public AppInfo queryAllAppById(int current_user_id, String app_id) {
		synchronized (uniqueInstance) {
			AppInfo info = null;

			// Runs the same query as queryAppById.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_APPSTORE_APP_LIST + " where current_user_id = ? and app_id = ? ", new String[] { String.valueOf(current_user_id), String.valueOf(app_id) });

			while (c.moveToNext()) {
				info = new AppInfo();
				getAppValues(info, c);
			}
			c.close();

			return info;
		}
	}

	/**
	 * 获得对应OID的非分类应用
	 */
	public AppInfo queryAppByOid(int current_user_id, String oid) {
		synchronized (uniqueInstance) {
			AppInfo info = null;

			// Only concrete apps: category rows (type 0) are excluded.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_APPSTORE_APP_LIST + " where current_user_id = ? and oid = ? and type != ?", new String[] { String.valueOf(current_user_id), String.valueOf(oid), "0" });

			while (c.moveToNext()) {
				info = new AppInfo();
				getAppValues(info, c);
			}
			c.close();

			return info;
		}
	}

	public AppInfo queryCateAppByOid(int current_user_id, String oid) {
		synchronized (uniqueInstance) {
			AppInfo info = null;

			// Any type, so category rows with this oid are found as well.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_APPSTORE_APP_LIST + " where current_user_id = ? and oid = ?", new String[] { String.valueOf(current_user_id), String.valueOf(oid) });

			while (c.moveToNext()) {
				info = new AppInfo();
				getAppValues(info, c);
			}
			c.close();

			return info;
		}
	}

	/**
	 * 将对应ID的应用移出常用
	 */
	public int removeAppById(String app_id, int current_user_id) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// Leaving common use sets common_use "N" and pushes the app to the end of ascending
			// app_order lists.
			values.put("common_use", "N");
			values.put("app_order", Integer.MAX_VALUE);
			return update(TABLE_APPSTORE_APP_LIST, values, "app_id = ? and current_user_id = ?", new String[] { String.valueOf(app_id), String.valueOf(current_user_id) });
		}
	}

	/**
	 * 将多个应用移出常用
	 */
	public int removeAppList(List<AppInfo> appList) {
		synchronized (uniqueInstance) {
			int result = 0;

			for (int i = 0; i < appList.size(); i++) {

				AppInfo info = appList.get(i);
				ContentValues values = new ContentValues();
				values.put("common_use", "N");
				values.put("app_order", Integer.MAX_VALUE);
				// Same change as removeAppById for each app; the return is the total rows updated.
				result = result + update(TABLE_APPSTORE_APP_LIST, values, "current_user_id = ? and app_id = ? ", new String[] { String.valueOf(info.getCurrent_user_id()), String.valueOf(info.getApp_id()) });

			}
			return result;
		}
	}

	/**
	 * delete app by app_id
	 */
	public int deleteAppById(String app_id, int current_user_id) {

		synchronized (uniqueInstance) {
			// Deletes the row outright rather than marking it with common_use "N".
			int result = delete(TABLE_APPSTORE_APP_LIST, "current_user_id = ? and app_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(app_id) });

			return result;
		}

	}

	/**
	 * 批量删除App
	 */
	public int deleteAppList(List<AppInfo> appList) {
		synchronized (uniqueInstance) {
			int result = 0;

			for (int i = 0; i < appList.size(); i++) {
				AppInfo info = appList.get(i);

				// result holds the last delete's count.
				result = delete(TABLE_APPSTORE_APP_LIST, "current_user_id = ? and app_id = ?", new String[] { String.valueOf(info.getCurrent_user_id()), String.valueOf(info.getApp_id()) });
			}
			return result;
		}
	}

	/**
	 * 添加单个missing seq
	 */
	public int insertMissingMessageSeq(int current_user_id, int seq) {
		synchronized (uniqueInstance) {
			long result = 0;
			ContentValues values = new ContentValues();
			// Records one seq as missing for the account; the return is the new row id, or -1 when
			// the database is not ready.
			values.put("seq", seq);
			values.put("account_id", current_user_id);

			result = result + insert(TABLE_MISSING_MESSAGE, null, values);

			return (int) result;
		}
	}

	/**
	 * 添加多个missing seq
	 */
	public int insertMissingMessageSeqs(int current_user_id, List<Integer> missingSeqs) {
		synchronized (uniqueInstance) {
			// 返回最后一次插入的行ID，失败为-1
			long result = -1;

			// One ContentValues is reused since both keys are rewritten on each pass; a failed
			// insert is logged and the loop continues.
			ContentValues values = new ContentValues();
			for (Integer seq : missingSeqs) {
				values.put("seq", seq);
				values.put("account_id", current_user_id);
				try {
					result = insert(TABLE_MISSING_MESSAGE, null, values);
					MXLog.log("mxpush", "[DB] inserted Missing MessageSeq list seq{}", seq);
				} catch (Exception e) {
					MXLog.log("mxpush", "[DB] inserted Missing  MessageSeq list fail seq is {}", seq);
					MXLog.e("mx_app_warning", e);
				}

			}

			return (int) result;
		}
	}

	/**
	 * 删除对应的missing seq
	 */
	public int removeMissingMessageSeq(int current_user_id, int seq) {
		synchronized (uniqueInstance) {
			// Removes one recorded seq once it has been obtained.
			return delete(TABLE_MISSING_MESSAGE, "account_id = ? and seq = ?", new String[] { String.valueOf(current_user_id), String.valueOf(seq) });
		}

	}

	/**
	 * 删除消息对应的missing seq
	 */
	public int removeMissingMessageSeqs(int current_user_id, List<ConversationMessage> list) {
		synchronized (uniqueInstance) {
			int result = 0;

			for (int i = 0; i < list.size(); i++) {
				ConversationMessage message = list.get(i);
				// Null entries are skipped; the return is the last delete's count.
				if (null != message) {
					int seq = message.getSeq();
					result = delete(TABLE_MISSING_MESSAGE, "account_id = ? and seq = ?", new String[] { String.valueOf(current_user_id), String.valueOf(seq) });
				}
			}
			return result;
		}

	}

	/**
	 * 删除对应的missing seq
	 */
	public int removeMissingMessageSeqs(int current_user_id, int[] seqs) {
		synchronized (uniqueInstance) {
			int result = 0;
			// A null array returns 0 without touching the table; otherwise the last delete's
			// count.
			if (seqs != null) {
				for (int i = 0; i < seqs.length; i++) {
					int seq = seqs[i];
					result = delete(TABLE_MISSING_MESSAGE, "account_id = ? and seq = ?", new String[] { String.valueOf(current_user_id), String.valueOf(seq) });
				}
			}
			return result;
		}
	}

	/**
	 * 获取account下的missing seqs（最多100个）
	 */
	public List<Integer> queryMissingMessageSeqs(int current_user_id) {
		synchronized (uniqueInstance) {
			List<Integer> list = new ArrayList<Integer>();

			// At most 100 seqs, smallest first.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_MISSING_MESSAGE + " where account_id = ? ORDER BY seq ASC LIMIT 100", new String[] { String.valueOf(current_user_id) });
			while (c.moveToNext()) {
				list.add(c.getInt(c.getColumnIndex("seq")));
			}
			c.close();

			return list;
		}
	}

	/**
	 * 写入初始化标记
	 */
	public void writeSQLToOpenDB() {

		synchronized (uniqueInstance) {
			try {
				// Uses the unchecked execSQL overload, so it runs even when isDBUnReday() would
				// report the database unusable; failures are logged.
				execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
			} catch (Exception e) {
				MXLog.log("mxdebug", "DBStoreHelper [writeSQLToOpenDB]Exception:" + e.getMessage());
				MXLog.e("mx_app_warning", e);
			}
		}

	}

	/**
	 * 清除appList
	 */
	public void clearApps() {
		// Deletes every app row for all accounts, skipped when the database is not usable.
		if (isDBUnReday()) {
			return;
		}
		mWriteDatabase.execSQL("DELETE FROM " + TABLE_APPSTORE_APP_LIST);
	}

	private boolean isDBUnReday() {
		boolean flag = false;
		// The file check runs first, so a missing CONVERSATION_CIPHERED.db reports not ready even
		// when a connection object exists.
		if (!WBSysUtils.checkDBExists("CONVERSATION_CIPHERED.db")) {
			flag = true;
			return flag;
		}

		// A null or read-only connection also blocks writes; delete, update and insert then return
		// -1 and execSQL returns without running.
		if (mWriteDatabase == null) {
			flag = true;
		} else if (mWriteDatabase.isReadOnly()) {
			flag = true;
		}

		return flag;
	}

	// --------------------------------------以下是原生函数的封装------------------------------------------------------------------------
	/**
	 * 原生查询，数据库不可用时返回null
	 */
	private Cursor rawQuery(String sql, String[] selectionArgs) {

		// Unlike the write wrappers this does not check the file; it reopens the opener and
		// connection when close() has cleared them and returns null only when no connection can be
		// obtained.
		if (db == null) {
			db = new ConversationDbAccess(mContext);
		}
		if (mWriteDatabase == null) {
			mWriteDatabase = db.getDatabase(mContext);
		}

		if (mWriteDatabase == null) {
			return null;
		}

		return mWriteDatabase.rawQuery(sql, selectionArgs);
	}

	/**
	 * 删除操作
	 */
	private int delete(String table, String whereClause, String[] whereArgs) {

		if (isDBUnReday()) {
			return -1;
		}

		// Returns the number of rows removed, or -1 when the database is not ready.
		return mWriteDatabase.delete(table, whereClause, whereArgs);
	}

	/**
	 * 更新操作
	 */
	private int update(String table, ContentValues values, String whereClause, String[] whereArgs) {

		if (isDBUnReday()) {
			return -1;
		}

		// Returns the number of rows changed, or -1 when the database is not ready.
		return mWriteDatabase.update(table, values, whereClause, whereArgs);
	}

	/**
	 * 插入操作
	 */
	private long insert(String table, String nullColumnHack, ContentValues values) {

		if (isDBUnReday()) {
			return -1;
		}

		// Returns the new row id, or -1 when the database is not ready.
		return mWriteDatabase.insert(table, nullColumnHack, values);
	}

	/**
	 * 执行SQL语句
	 */
	private void execSQL(String sql) {

		if (isDBUnReday()) {
			return;
		}

		mWriteDatabase.execSQL(sql);
	}

	/**
	 * 执行带参数的SQL语句，不检查数据库状态
	 */
	private void execSQL(String sql, Object[] selectionArgs) {

		// Runs without the readiness check, so a null connection here throws instead of returning
		// quietly.
		mWriteDatabase.execSQL(sql, selectionArgs);
	}

	/**
	 * 获取本地最后消息id
	 */
	public int getlocalLastMessageId(int count, int current_user) {

		List<ConversationMessage> list = new ArrayList<ConversationMessage>();

		// Among the account's messages with state "0", takes the newest count rows by local id;
		// only the first, the newest, supplies the result, or -1 when there are none or no
		// connection.
		Cursor c = rawQuery("SELECT * FROM message_list WHERE state = ?  and current_user_id = ? ORDER BY  id DESC LIMIT ?", new String[] { String.valueOf(0), String.valueOf(current_user), String.valueOf(count) });

		if (c == null) {
			return -1;
		}
		while (c.moveToNext()) {
			ConversationMessage message = new ConversationMessage();
			getMessageValues(message, c);
			list.add(message);
		}
		int last_message_id = -1;

		if (!list.isEmpty()) {
			last_message_id = list.get(0).getMessage_id();
		}

		c.close();

		return last_message_id;
	}

	public ConversationMessage getLastMessageByConversationId(int conversationId) {

		List<ConversationMessage> list = new ArrayList<ConversationMessage>();

		// Newest non-deleted message with state "0" in the conversation, across all accounts; null
		// when none.
		Cursor c = rawQuery("SELECT * FROM message_list WHERE state = ?  and conversation_id = ? and  status <> ? ORDER BY  id DESC LIMIT ?", new String[] { String.valueOf(0), String.valueOf(conversationId), String.valueOf(4), String.valueOf(1) });

		while (c.moveToNext()) {
			ConversationMessage message = new ConversationMessage();
			getMessageValues(message, c);
			list.add(message);
		}
		ConversationMessage lastConversationMessage = null;

		if (!list.isEmpty()) {
			lastConversationMessage = list.get(0);
			MXLog.e("DBStoreHelper", "[getlocalLastMessageId]getMessage_id:" + lastConversationMessage.getMessage_id());
		}

		c.close();

		return lastConversationMessage;
	}

	/**
	 * 获取本地最后消息seq
	 */
	public int getlocalLastMessagSeqId(int account_id) {

		List<ConversationMessage> list = new ArrayList<ConversationMessage>();

		int count = 1;
		// Newest state-"0" message stored for the account_id; its seq is returned, or -1 when none
		// exists or no connection is available.
		Cursor c = rawQuery("SELECT * FROM message_list WHERE state = ?  and account_id = ? ORDER BY  id DESC LIMIT ?", new String[] { String.valueOf(0), String.valueOf(account_id), String.valueOf(count) });

		if (c == null) {
			return -1;
		}
		while (c.moveToNext()) {
			ConversationMessage message = new ConversationMessage();
			getMessageValues(message, c);
			list.add(message);
		}
		int last_message_seq = -1;

		if (!list.isEmpty()) {
			ConversationMessage message = list.get(0);
			last_message_seq = message.getSeq();
			MXLog.e("DBStoreHelper", "[getlocalLastMessageId]getBody_text:" + message.getBody_text());
			MXLog.e("DBStoreHelper", "[getlocalLastMessageId]getMessage_id:" + message.getMessage_id());
		}

		c.close();

		return last_message_seq;
	}

	/**
	 * 获取对应conversation_id 所有消息的创建日期
	 */
	public List<String> getConversationMsgDateById(int conversation_id, int current_user_id) {
		synchronized (uniqueInstance) {
			List<String> list = new ArrayList<>();
			// Returns the distinct calendar dates of the conversation's messages in ascending
			// created_at order, each formatted by Common.dateToCustomStr.
			Cursor c = rawQuery("SELECT * FROM message_list WHERE conversation_id = ? and current_user_id = ? ORDER BY created_at ASC", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id) });
			if (c != null) {
				while (c.moveToNext()) {
					String str = c.getString(c.getColumnIndex("created_at"));
					// created_at must hold epoch milliseconds as text; a non-numeric value makes
					// Long.parseLong throw. Repeated dates are skipped, so the list keeps
					// first-seen order.
					String str_date = Common.dateToCustomStr(new Date(Long.parseLong(str)));
					if (!(list.contains(str_date))) {
						list.add(str_date);
					}
				}
				c.close();
			}
			return list;
		}
	}

	/**
	 * 获取对应conversation_id 第一条消息创建时间
	 */
	public Calendar getFirstMsgCreatAtTimeById(int conversation_id, int current_user_id) {

		// The oldest created_at, parsed as epoch milliseconds, becomes a Calendar; null when the
		// conversation has no messages.
		Cursor c = rawQuery("SELECT * FROM message_list WHERE conversation_id = ? and current_user_id = ? ORDER BY created_at ASC", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id) });
		Calendar calendar = null;
		if (c != null && c.moveToFirst()) {
			String str = c.getString(c.getColumnIndex("created_at"));
			calendar = Calendar.getInstance();
			calendar.setTime(new Date(Long.parseLong(str)));
		}
		c.close();

		return calendar;
	}

	/**
	 * 查询时间段内的会话消息
	 */
	public List<ConversationMessage> queryConversationMsgByMillis(long startTime, long endTime, int current_user_id, int conversation_id) {

		synchronized (uniqueInstance) {

			List<ConversationMessage> list = new ArrayList<ConversationMessage>();

			// created_at must fall in the half-open range [startTime, endTime); the inner
			// descending sort is undone by the outer one, so results come oldest first.
			Cursor c = rawQuery("SELECT * FROM (SELECT * FROM "
					+ TABLE_CONVERSATION_MESSAGE_LIST
					+ " where created_at >= ? and created_at < ? and current_user_id = ? and conversation_id = ? ORDER BY id DESC) ORDER BY id ASC", new String[] { String.valueOf(startTime), String.valueOf(endTime), String.valueOf(current_user_id), String.valueOf(conversation_id) });

			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}

			c.close();

			return list;
		}
	}

	/**
	 * 以文本的方式查找会话中的消息
	 */
	public List<ConversationMessage> queryConversationMsgByCondition(String keyword, int current_user_id, int conversation_id) {

		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();
			// Body-text search within one conversation, excluding system and revoked messages,
			// newest first; soft-deleted rows are not filtered here.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where current_user_id = ? and conversation_id = ? and message_type <> ? and message_type != ? and body_text like ? and message_type <> ? ORDER BY id DESC", new String[] { String.valueOf(current_user_id),
					String.valueOf(conversation_id), "text_message,notice_message", "system_message", '%' + keyword + '%', "revoked_message" });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			c.close();
			return list;
		}
	}

	/**
	 * 更新消息第一篇文章的action
	 */
	public int updateConversationMessageAction(int current_user_id, int message_id, String value) {
		synchronized (uniqueInstance) {
			// The message must exist and hold a JSON array with at least one article; only the
			// first article gets the new "action" value.
			ConversationMessage message = queryMessageByID(String.valueOf(message_id), current_user_id);
			JSONArray array = JSONArray.parseArray(message.getArticles_json());
			JSONObject item = array.getJSONObject(0);
			item.put("action", value);
			ContentValues values = new ContentValues();
			values.put("articles_json", array.toString());
			// The rewritten JSON is stored on every row with this message_id, whatever its
			// account.
			return update(TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ?", new String[] { String.valueOf(message_id) });
		}
	}

	/**
	 * 查询成员中包含指定用户的非群聊会话
	 */
	public List<Conversation> queryContainUserConversation(int current_user_id, int interlocutor_user_id) {
		synchronized (uniqueInstance) {
			List<Conversation> list = new ArrayList<Conversation>();
			// interlocutor_user_ids is matched as text with % on both sides, so an id like 12 also
			// matches a list containing 312 or 123; only one-to-one conversations ("false"
			// multi_user) are returned.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where interlocutor_user_ids like ? and current_user_id = ? and multi_user = ?", new String[] { "%" + interlocutor_user_id + "%", String.valueOf(current_user_id), "false" });
			while (c.moveToNext()) {
				Conversation conversation = new Conversation();
				getConversationValues(conversation, c);
				list.add(conversation);
			}
			if (c != null) {
				c.close();
			}
			return list;
		}
	}

	/**
	 * 清空自定义会话的interlocutor_user_ids
	 */
	public synchronized void fixCustomConversationUserId(int current_user_id) {
		// Locks the helper instance, a different monitor from uniqueInstance; updateConversation
		// below still takes uniqueInstance for each write.
		List<Conversation> list = new ArrayList<Conversation>();
		Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_LIST + " where current_user_id = ? and type = ?", new String[] { String.valueOf(current_user_id), "custom_conversation" });
		while (c.moveToNext()) {
			Conversation conversation = new Conversation();
			getConversationValues(conversation, c);
			list.add(conversation);
		}
		if (c != null) {
			c.close();
		}
		// Custom conversations that still have member ids get them cleared; updateConversation
		// then writes the null ids along with the row's other reloaded values and resets the draft
		// flag.
		for (Conversation conversation : list) {
			if (TextUtils.isEmpty(conversation.getInterlocutor_user_ids())) {
				continue;
			}
			conversation.setInterlocutor_user_ids(null);
			updateConversation(conversation, false);
		}
	}

	/**
	 * 添加单个待标记已读的message_id
	 */
	public int insertMarkReadMessage(int current_user_id, int message_id) {
		synchronized (uniqueInstance) {
			long result = 0;
			ContentValues values = new ContentValues();
			// Queues one message id for the account to be marked read; the return is the new row
			// id, or -1 when the database is not ready.
			values.put("message_id", message_id);
			values.put("current_user_id", current_user_id);

			result = result + insert(TABLE_MESSAGE_MARKER_LIST, null, values);

			return (int) result;
		}
	}

	/**
	 * 添加多个待标记已读的message_id
	 */
	public int insertMarkReadMessage(int current_user_id, List<Integer> message_ids) {
		synchronized (uniqueInstance) {
			// 返回最后一次插入的行ID，失败为-1
			long result = -1;

			// One ContentValues is reused since both keys are rewritten each pass; failures are
			// logged and the loop continues.
			ContentValues values = new ContentValues();
			for (Integer message_id : message_ids) {
				values.put("message_id", message_id);
				values.put("current_user_id", current_user_id);
				try {
					result = insert(TABLE_MESSAGE_MARKER_LIST, null, values);
					MXLog.log("mxpush", "[DB] inserted MarkReadMessage list message_id{}", message_id);
				} catch (Exception e) {
					MXLog.log("mxpush", "[DB] inserted MarkReadMessage list fail message_id is {}", message_id);
					MXLog.e("mx_app_warning", e);
				}

			}

			return (int) result;
		}
	}

	/**
	 * 删除对应的message_id
	 */
	public int removeMarkReadMessage(int current_user_id, int message_id) {
		synchronized (uniqueInstance) {
			// Removes one queued id once its read mark has been handled.
			return delete(TABLE_MESSAGE_MARKER_LIST, "current_user_id = ? and message_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(message_id) });
		}

	}

	/**
	 * 删除多个message_id
	 */
	public int removeMarkReadMessage(int current_user_id, List<Integer> message_ids) {
		synchronized (uniqueInstance) {
			int result = 0;

			for (int i = 0; i < message_ids.size(); i++) {
				int message_id = message_ids.get(i);
				// result holds the last delete's count.
				result = delete(TABLE_MESSAGE_MARKER_LIST, "current_user_id = ? and message_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(message_id) });
			}

			return result;
		}
	}

	/**
	 * 获取account下待上传的messageid（最多100个）
	 */
	public List<Integer> queryMarkReadMessages(int current_user_id) {
		synchronized (uniqueInstance) {
			List<Integer> list = new ArrayList<Integer>();

			// At most 100 queued ids, smallest first.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_MESSAGE_MARKER_LIST + " where current_user_id = ? ORDER BY message_id ASC LIMIT 100", new String[] { String.valueOf(current_user_id) });
			while (c.moveToNext()) {
				list.add(c.getInt(c.getColumnIndex("message_id")));
			}
			c.close();

			return list;
		}
	}

	public synchronized boolean isStoreAllApps(int account_id) {
		// Locks the helper instance instead of uniqueInstance; true as soon as any app row of the
		// account has common_use "N".
		Cursor c = rawQuery("SELECT * FROM " + TABLE_APPSTORE_APP_LIST + " WHERE current_user_id = ? and common_use = ?", new String[] { String.valueOf(account_id), "N" });
		if (c != null) {
			if (c.moveToFirst()) {
				c.close();
				return true;
			}
			c.close();
		}
		return false;
	}

	public List<AppInfo> searchAppList(int account_id, String key) {
		synchronized (uniqueInstance) {
			List<AppInfo> list = new ArrayList<AppInfo>();

			// Concrete apps only, and only visible ones: hidden is accepted as either the text
			// 'false' or '0', covering both forms a false value can take; sorted by app_order.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_APPSTORE_APP_LIST + " where current_user_id = ? and type != ? and (hidden is 'false' or hidden is '0') and name like ? ORDER BY app_order ASC", new String[] { String.valueOf(account_id), "0", '%' + key + '%' });
			if (c == null) {
				return list;
			}
			while (c.moveToNext()) {
				AppInfo info = new AppInfo();
				getAppValues(info, c);
				list.add(info);
			}
			c.close();

			return list;
		}
	}

	public List<AppInfo> searchAppList(int account_id, String key, int count) {
		synchronized (uniqueInstance) {
			List<AppInfo> list = new ArrayList<AppInfo>();

			// Same search as the two-argument overload, capped at count rows.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_APPSTORE_APP_LIST + " where current_user_id = ? and type != ? and (hidden is 'false' or hidden is '0') and name like ? ORDER BY app_order ASC LIMIT ?", new String[] { String.valueOf(account_id), "0", '%' + key + '%',
					String.valueOf(count) });
			if (c == null) {
				return list;
			}
			while (c.moveToNext()) {
				AppInfo info = new AppInfo();
				getAppValues(info, c);
				list.add(info);
			}
			c.close();

			return list;
		}
	}

	/**
	 * 查询自己发送且对方未读的消息
	 */
	public List<ConversationMessage> querySelfSendMessageUnreadList(int current_user_id, int limit) {
		synchronized (uniqueInstance) {
			List<ConversationMessage> list = new ArrayList<ConversationMessage>();
			// Messages the current user sent whose unread column is "true", newest first, up to
			// limit.
			Cursor c = rawQuery("SELECT * FROM " + TABLE_CONVERSATION_MESSAGE_LIST + " where current_user_id = ? and sender_id = ? and unread = ? ORDER BY id DESC LIMIT ?", new String[] { String.valueOf(current_user_id), String.valueOf(current_user_id), String.valueOf(true),
					String.valueOf(limit) });
			while (c.moveToNext()) {
				ConversationMessage message = new ConversationMessage();
				getMessageValues(message, c);
				list.add(message);
			}
			c.close();
			return list;
		}
	}

	/**
	 * 更新消息的已读时间
	 */
	public int updateConversationMessageReadTime(int message_id, long readTime, int account_id) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			values.put("mark_read_time", readTime);
			// Matches message_id and the account_id column, and stores the read time as a long.
			return update(TABLE_CONVERSATION_MESSAGE_LIST, values, "message_id = ? and account_id = ?", new String[] { String.valueOf(message_id), String.valueOf(account_id) });
		}
	}

	/**
	 * 更新应用为常用应用
	 */
	public int updateAppCommonUse(String app_id, int account_id) {
		synchronized (uniqueInstance) {
			ContentValues values = new ContentValues();
			// Marks the app as common use with "Y"; app_order is left unchanged.
			values.put("common_use", "Y");
			return update(TABLE_APPSTORE_APP_LIST, values, "current_user_id = ? and app_id = ?", new String[] { String.valueOf(account_id), app_id });
		}
	}

	/**
	 * 修复会话的最后消息
	 */
	public int fixConversationLastMessage(Conversation conversation, ConversationMessage tempMessage, int accountId) {
		// A null conversation returns 0; an explicit tempMessage is used as the new last message
		// without any further check.
		if (conversation == null)
			return 0;

		if (tempMessage != null) {
			return updateConversationLastMessage(tempMessage, conversation.getConversation_id(), accountId);
		}

		// Otherwise the newest non-deleted stored message is used; with none, nothing changes and
		// 0 is returned.
		ConversationMessage latestMessage = queryLastMessageByConversation(conversation.getConversation_id(), accountId);
		if (latestMessage == null)
			return 0;

		List<ConversationMessage> list = ConversationMessageCache.getInstance().getConversationMessage(conversation.getConversation_id());
		// 阅后即焚：cache中只有一条标记过的消息时清空摘要
		if (conversation.isSecretChat() && (null != list && list.size() == 1) && ("true".equals(list.get(0).getLocalAttach_json()))) {
			conversation.setLast_msg_text(null);
		}
		// When the newest stored message is already recorded as last_msg_id, nothing is written;
		// otherwise the summary is rebuilt from it.
		if (latestMessage.getMessage_id() == conversation.getLast_msg_id()) {
			return 0;
		} else if (latestMessage != null) {
			return updateConversationLastMessage(latestMessage, conversation.getConversation_id(), accountId);
		}

		return 0;
	}

	/**
	 * 增加常用应用入库
	 */
	public int addAppsCommonUse(List<AppInfo> entityList, List<AppInfo> targets) {
		// A null or empty entity list returns 0 without touching the table.
		if (entityList == null || entityList.isEmpty()) {
			return 0;
		}

		List<AppInfo> filteredList = new ArrayList<>();
		// Walks the list from the end, so filteredList, and the order updateAppList processes apps
		// in, is reversed.
		for (int i = entityList.size() - 1; i >= 0; i--) {
			AppInfo appInfo = entityList.get(i);
			if (appInfo == null) {
				continue;
			}

			// Without the order-by-server flag, an uncategorised app absent from targets but
			// stored locally is deleted first. Because it stays in filteredList, updateAppList
			// then finds no row and inserts it anew through insertApp, giving it a fresh
			// app_order.
			if (!ResourceUtil.getConfBoolean(mContext, "mx_appcenter_display_order_by_server_forever", false)) {
				if (appInfo.getCategories() == null || appInfo.getCategories().isEmpty()) {
					// 1.targets中存在该应用，不删除。
					if (!containAppInfo(targets, appInfo)) {
						// 2.targets中不存在且本地表中有记录时，删除该应用。
						if (checkAppSubscribed(appInfo.getApp_id(), appInfo.getCurrent_user_id())) {
							deleteAppById(appInfo.getApp_id(), appInfo.getCurrent_user_id());
						}
					}
				}
			}
			filteredList.add(appInfo);
		}
		// Returns updateAppList's combined update counts and new row ids.
		return updateAppList(filteredList);
	}

	/**
	 * 判断是否存在该应用
	 */
	private boolean containAppInfo(List<AppInfo> targets, AppInfo info) {
		// A null targets list contains nothing; otherwise apps match by app_id through
		// TextUtils.equals, which also treats two null ids as equal.
		if (targets == null) {
			return false;
		}
		for (AppInfo appInfo : targets) {
			if (TextUtils.equals(appInfo.getApp_id(), info.getApp_id())) {
				return true;
			}
		}
		return false;
	}
}
