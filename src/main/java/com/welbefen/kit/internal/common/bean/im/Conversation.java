/*
 * A serializable bean for one conversation row whose fields mostly pass straight through getters
 * and setters. A few values are derived and must be refreshed by hand: convertGraphInfo parses
 * graph_json into graphInfo, and convertInterlocutor_user_name rebuilds interlocutor_user_name
 * from interlocutor_user_ids through the person cache. Neither runs when its source field is set,
 * so after setGraph_json or setInterlocutor_user_ids the derived value stays stale until the
 * convert method is called again. The boolean helpers read text flags and differ in their
 * defaults: isNotify treats anything but "false" as on, while isDraft and isSecretChat need
 * exactly "true".
 */
package com.welbefen.kit.internal.common.bean.im;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;

/**
 * A conversation of the signed-in user (current_user_id) as the conversation list keeps it: its
 * members, its latest message, unread count, top and notify flags. Flags the database keeps as
 * text ("true"/"false") are text here too.
 */
public class Conversation implements Serializable {

    /**
     * A fixed serial version keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private int conversation_id;
    private String conversation_name;
    private int creator_id;
    private int current_user_id;
    private int feed_id;
    /**
     * Member ids as comma-separated text such as "3,5"; convertInterlocutor_user_name splits it
     * and trims each part.
     */
    private String interlocutor_user_ids;
    /**
     * Derived from interlocutor_user_ids and overwritten on every convertInterlocutor_user_name
     * call.
     */
    private String interlocutor_user_name;
    private int last_msg_id;
    private String last_msg_system;
    private int last_msg_sender_id;
    private String last_msg_type;
    private String last_msg_text;
    private int last_msg_att_id;
    private String last_msg_att_catalog;
    private String last_msg_att_title;
    private String last_msg_article_title;
    private int last_msg_state;
    private int last_msg_row_id;
    private int ocu_id;
    private String update_at;
    private int msg_count;
    /**
     * A plain count with no bound check; nothing here keeps it non-negative or in step with
     * msg_count.
     */
    private int unread_messages_count;
    private String multi_user;
    private String type;
    private String web_url;
    private String api_url;
    /**
     * Any non-empty value makes isTop() true; null and "" both mean not topped.
     */
    private String top_at;
    private int display_order;
    /**
     * Read as a flag by isDraft(); the draft's text itself lives in draftText.
     */
    private String draft;
    private String draftText;
    private String graph_id;
    /**
     * Raw JSON of the shared link; graphInfo holds the parsed form only after convertGraphInfo().
     */
    private String graph_json;
    /** "false" when the user turned the conversation's notifications off; on by default. */
    private String notify = "true";
    private String avatar_url;
    private int state;
    private String invite_confirm;
    private String only_admin_change_name;
    private String category_id;
    private String vip_ids;
    private String message_order;
    private String custom_key;
    /**
     * A plain boolean, false until set, unlike the text flags above it.
     */
    private boolean someoneAtMe;
    private boolean forbid_exit;
    /**
     * Stored and returned as given; nothing here compares or increments it.
     */
    private int version;
    private String is_secret_chat;
    private String fixed;
    /**
     * Not filled by setGraph_json and not transient, so serializing a conversation with graphInfo
     * set also serializes the ShareLink.
     */
    private ShareLink graphInfo;

    /** Marked as topped: top_at holds a value ("true" or the server's time). */
    public boolean isTop() {
        // TextUtils.isEmpty covers null and "", so only those two count as not topped; any other
        // text, "false" included, counts as topped.
        return !TextUtils.isEmpty(top_at);
    }

    /** Notifications are on unless the setting is "false"; no setting means on. */
    public boolean isNotify() {
        // Comparing against the constant keeps null safe: setNotify(null) reads as on, and so does
        // "False" in another letter case.
        return !"false".equals(notify);
    }

    public boolean isDraft() {
        // Exact, case-sensitive match: null, "", "TRUE" and "1" all read as no draft.
        return "true".equals(draft);
    }

    public boolean isSecretChat() {
        // Same exact "true" test as isDraft, so any other value, null included, means not secret.
        return "true".equals(is_secret_chat);
    }

    /** The shared link the conversation is about, read from graph_json by convertGraphInfo(). */
    public ShareLink getGraphInfo() {
        return graphInfo;
    }

    /** Reads graph_json into graphInfo; no or unreadable JSON gives none. */
    public void convertGraphInfo() {
        // Cleared first so that empty or unreadable JSON leaves null rather than an earlier
        // parse's result.
        graphInfo = null;
        if (!TextUtils.isEmpty(graph_json)) {
            try {
                // Malformed JSON makes fastjson throw, which is caught below.
                graphInfo = JSON.parseObject(graph_json, ShareLink.class);
            } catch (Exception e) {
                // The error is only logged; the method returns normally with graphInfo still null.
                MXLog.e("Conversation", e);
            }
        }
    }

    /**
     * Builds the members' names from interlocutor_user_ids ("3,5") with the person cache, joined
     * by ","; members the cache does not know are left out. The result is also kept as
     * interlocutor_user_name.
     */
    public String convertInterlocutor_user_name(Context context) {
        // Built fresh on each call, so names from a previous call never carry over.
        StringBuilder names = new StringBuilder();
        // Null ids skip the loop, so the result and interlocutor_user_name become "".
        if (interlocutor_user_ids != null) {
            // String.split drops trailing empty parts, so "3,5," yields two ids; an empty middle
            // part as in "3,,5" is still looked up, as "".
            for (String id : interlocutor_user_ids.split(",")) {
                // Each id is looked up in turn through the MXPersonCacheHolder singleton; trimming
                // lets "3, 5" work like "3,5", and a duplicate id is looked up again so its name
                // appears twice.
                CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, id.trim());
                // People missing from the cache, or cached without a name, are skipped rather than
                // shown as blanks.
                if (person != null && !TextUtils.isEmpty(person.getName())) {
                    // The comma goes only before the second and later names: cached names "A" and
                    // "B" for "3,5" give "A,B", never a leading comma.
                    if (names.length() > 0) {
                        names.append(",");
                    }
                    names.append(person.getName());
                }
            }
        }
        // Stored even when empty, replacing any earlier name list.
        interlocutor_user_name = names.toString();
        return interlocutor_user_name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getConversation_name() {
        return conversation_name;
    }

    public void setConversation_name(String conversation_name) {
        this.conversation_name = conversation_name;
    }

    public int getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public String getInterlocutor_user_ids() {
        return interlocutor_user_ids;
    }

    public void setInterlocutor_user_ids(String interlocutor_user_ids) {
        this.interlocutor_user_ids = interlocutor_user_ids;
    }

    public String getInterlocutor_user_name() {
        return interlocutor_user_name;
    }

    public void setInterlocutor_user_name(String interlocutor_user_name) {
        this.interlocutor_user_name = interlocutor_user_name;
    }

    public int getLast_msg_id() {
        return last_msg_id;
    }

    public void setLast_msg_id(int last_msg_id) {
        this.last_msg_id = last_msg_id;
    }

    public String getLast_msg_system() {
        return last_msg_system;
    }

    public void setLast_msg_system(String last_msg_system) {
        this.last_msg_system = last_msg_system;
    }

    public int getLast_msg_sender_id() {
        return last_msg_sender_id;
    }

    public void setLast_msg_sender_id(int last_msg_sender_id) {
        this.last_msg_sender_id = last_msg_sender_id;
    }

    public String getLast_msg_type() {
        return last_msg_type;
    }

    public void setLast_msg_type(String last_msg_type) {
        this.last_msg_type = last_msg_type;
    }

    public String getLast_msg_text() {
        return last_msg_text;
    }

    public void setLast_msg_text(String last_msg_text) {
        this.last_msg_text = last_msg_text;
    }

    public int getLast_msg_att_id() {
        return last_msg_att_id;
    }

    public void setLast_msg_att_id(int last_msg_att_id) {
        this.last_msg_att_id = last_msg_att_id;
    }

    public String getLast_msg_att_catalog() {
        return last_msg_att_catalog;
    }

    public void setLast_msg_att_catalog(String last_msg_att_catalog) {
        this.last_msg_att_catalog = last_msg_att_catalog;
    }

    public String getLast_msg_att_title() {
        return last_msg_att_title;
    }

    public void setLast_msg_att_title(String last_msg_att_title) {
        this.last_msg_att_title = last_msg_att_title;
    }

    public String getLast_msg_article_title() {
        return last_msg_article_title;
    }

    public void setLast_msg_article_title(String last_msg_article_title) {
        this.last_msg_article_title = last_msg_article_title;
    }

    public int getLast_msg_state() {
        return last_msg_state;
    }

    public void setLast_msg_state(int last_msg_state) {
        this.last_msg_state = last_msg_state;
    }

    public int getLast_msg_row_id() {
        return last_msg_row_id;
    }

    public void setLast_msg_row_id(int last_msg_row_id) {
        this.last_msg_row_id = last_msg_row_id;
    }

    public int getOcu_id() {
        return ocu_id;
    }

    public void setOcu_id(int ocu_id) {
        this.ocu_id = ocu_id;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public int getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public String getMulti_user() {
        return multi_user;
    }

    public void setMulti_user(String multi_user) {
        this.multi_user = multi_user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getTop_at() {
        return top_at;
    }

    /**
     * Setting "" or null makes isTop() report the conversation as not topped.
     */
    public void setTop_at(String top_at) {
        this.top_at = top_at;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public String getGraph_id() {
        return graph_id;
    }

    public void setGraph_id(String graph_id) {
        this.graph_id = graph_id;
    }

    public String getGraph_json() {
        return graph_json;
    }

    public void setGraph_json(String graph_json) {
        this.graph_json = graph_json;
    }

    public String getNotify() {
        return notify;
    }

    /**
     * No check: null is stored, and isNotify() then reads it as on.
     */
    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getInvite_confirm() {
        return invite_confirm;
    }

    public void setInvite_confirm(String invite_confirm) {
        this.invite_confirm = invite_confirm;
    }

    public String getOnly_admin_change_name() {
        return only_admin_change_name;
    }

    public void setOnly_admin_change_name(String only_admin_change_name) {
        this.only_admin_change_name = only_admin_change_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getVip_ids() {
        return vip_ids;
    }

    public void setVip_ids(String vip_ids) {
        this.vip_ids = vip_ids;
    }

    public String getMessage_order() {
        return message_order;
    }

    public void setMessage_order(String message_order) {
        this.message_order = message_order;
    }

    public String getCustom_key() {
        return custom_key;
    }

    public void setCustom_key(String custom_key) {
        this.custom_key = custom_key;
    }

    public boolean isSomeoneAtMe() {
        return someoneAtMe;
    }

    public void setSomeoneAtMe(boolean someoneAtMe) {
        this.someoneAtMe = someoneAtMe;
    }

    public boolean isForbid_exit() {
        return forbid_exit;
    }

    public void setForbid_exit(boolean forbid_exit) {
        this.forbid_exit = forbid_exit;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getIs_secret_chat() {
        return is_secret_chat;
    }

    public void setIs_secret_chat(String is_secret_chat) {
        this.is_secret_chat = is_secret_chat;
    }

    public String getFixed() {
        return fixed;
    }

    public void setFixed(String fixed) {
        this.fixed = fixed;
    }
}
