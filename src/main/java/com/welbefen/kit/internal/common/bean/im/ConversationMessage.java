/*
 * A serializable bean for one message row whose plain fields pass straight through getters and
 * setters, plus parsed views of its JSON columns. Each convert method fills a view from its column
 * (articleList from articles_json, uploadFiles from localAttach_json, shareLink from graph_json,
 * pluginInfo from body_text), and the ...Json variants write uploadFiles and shareLink back, so
 * each direction must be called by hand whenever one side changes. getMessageMode classifies the
 * message for display from its type, its sender and these views; because it reads pluginInfo,
 * convertPluginInfo must run before it for a plugin message to be recognised as standing alone.
 */
package com.welbefen.kit.internal.common.bean.im;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message of a conversation as the message list keeps it. The JSON columns (articles_json,
 * graph_json, local_attach) are read into objects by the convert methods.
 */
public class ConversationMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int message_id;
    private int conversation_id;
    private int current_user_id;
    private int sender_id;
    private int account_id;
    private String type;
    private String created_at;
    private String message_type;
    private String body_text;
    private int article_count;
    private String articles_json;
    private String content_type;
    private int file_id;
    private String icon;
    private String name;
    private int size;
    private int duration;
    private String new_flag;
    private String download_url;
    private String open_preview_url;
    private String preview;
    private String preview_url;
    private String thumbnail_url;
    private String system;
    private int messageSendState;
    private String localAttach_json;
    private String graph_json;
    private long file_upload_start_index;
    private boolean original_image;
    private String owa_url;
    private int seq;
    private int status;
    private boolean unread;
    private long markReadTime;
    private String is_secret_chat;
    private String local_id;
    private String localFileUrl;
    private boolean forward;
    private boolean pushMessage;
    /**
     * These four are parsed views; each stays null until its convert method or setter fills it.
     */
    private List<ConversationMessageArticle> articleList;
    private List<UploadFile> uploadFiles;
    private ShareLink shareLink;
    /**
     * A fastjson JSONObject, so getMessageMode can read keys such as "alone" directly.
     */
    private JSONObject pluginInfo;

    /** The row id of the local database. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The row id an insert returned. */
    public void setId(long id) {
        // The narrowing cast keeps only the low 32 bits: 5L stays 5, but 2147483648L becomes
        // -2147483648.
        this.id = (int) id;
    }

    /**
     * Exact "true" only; null or any other text reads as not secret.
     */
    public boolean isSecretChat() {
        return "true".equals(is_secret_chat);
    }

    /** Built from a push (not sent from this device or read from the database). */
    public boolean isPushMessage() {
        return pushMessage;
    }

    /** The articles of articles_json, each knowing its message and conversation. */
    public List<ConversationMessageArticle> getArticleList() {
        return articleList;
    }

    /** Reads articles_json (a JSON array) into the article list; none gives an empty list. */
    public void convertArticleList() {
        // Replaced before anything else, so the list is never null afterwards and a second call
        // does not append duplicates.
        articleList = new ArrayList<ConversationMessageArticle>();
        // TextUtils.isEmpty covers both null and "", which leave the list empty.
        if (TextUtils.isEmpty(articles_json)) {
            return;
        }
        try {
            // fastjson builds one ConversationMessageArticle per array element; text that is not a
            // JSON array throws and is caught below.
            List<ConversationMessageArticle> articles = JSON.parseArray(articles_json, ConversationMessageArticle.class);
            // A null result is tolerated and leaves the list empty.
            if (articles != null) {
                for (ConversationMessageArticle article : articles) {
                    // Each article is stamped with this message's ids, so message_id and
                    // conversation_id should be set before calling.
                    article.setMessageID(message_id);
                    article.setConversationID(conversation_id);
                    articleList.add(article);
                }
            }
        } catch (Exception e) {
            // Only logged: articleList then holds the articles added before the error, none if
            // parsing itself failed.
            MXLog.e("ConversationMessage", e);
        }
    }

    /**
     * Reads the files still to upload from local_attach, a JSON array of {"file", "formId",
     * "fileName"}. Other contents (a reference such as "uploaded_file:42", or a mark) name no
     * files, so the list is left as it is.
     */
    public void convertUploadFiles() {
        // Leading whitespace is ignored by the trim; on early return uploadFiles keeps its
        // previous value, possibly null.
        if (localAttach_json == null || !localAttach_json.trim().startsWith("[")) {
            return;
        }
        try {
            JSONArray array = JSON.parseArray(localAttach_json);
            // Collected in a local list and assigned only after every entry succeeds, so a bad
            // entry discards the whole read instead of leaving a partial list.
            List<UploadFile> files = new ArrayList<UploadFile>();
            for (int i = 0; i < array.size(); i++) {
                // A null element makes item null and the getString call below throw, which the
                // catch handles.
                JSONObject item = array.getJSONObject(i);
                // A missing "file" key gives getString null and new File(null) throws
                // NullPointerException, also caught below; a missing formId or fileName is passed
                // on as null.
                files.add(new UploadFile(new File(item.getString("file")), item.getString("formId"), item.getString("fileName")));
            }
            uploadFiles = files;
        } catch (Exception e) {
            // Only logged; uploadFiles is left as it was before the call.
            MXLog.e("ConversationMessage", e);
        }
    }

    /** Writes the files to upload into local_attach, as convertUploadFiles() reads them. */
    public void convertUploadFilesJson() {
        // No list means nothing to write, so localAttach_json keeps its current text; an empty
        // list writes "[]".
        if (uploadFiles == null) {
            return;
        }
        // A new array on each call, so writing twice gives the same text rather than appending.
        JSONArray array = new JSONArray();
        for (UploadFile file : uploadFiles) {
            JSONObject item = new JSONObject();
            // The path, not the File, is stored, so convertUploadFiles rebuilds the File with new
            // File(path).
            item.put("file", file.getFile() == null ? null : file.getFile().getPath());
            item.put("formId", file.getFormId());
            item.put("fileName", file.getFileName());
            array.add(item);
        }
        // Replaces whatever local_attach held before, including a reference or mark.
        localAttach_json = array.toJSONString();
    }

    /** Reads graph_json into the shared link; no or unreadable JSON gives none. */
    public void convertShareGraph() {
        // Cleared first so that empty or malformed JSON leaves null rather than an earlier result.
        shareLink = null;
        if (!TextUtils.isEmpty(graph_json)) {
            try {
                shareLink = JSON.parseObject(graph_json, ShareLink.class);
            } catch (Exception e) {
                // Only logged; shareLink stays null.
                MXLog.e("ConversationMessage", e);
            }
        }
    }

    /** Writes the shared link into graph_json, as convertShareGraph() reads it. */
    public void convertShareGraphJson() {
        // A null link clears graph_json to null, so the round trip through convertShareGraph gives
        // null again.
        graph_json = shareLink == null ? null : JSON.toJSONString(shareLink);
    }

    /** The plugin's data of a "plugin_message", read from its body by convertPluginInfo(). */
    public JSONObject getPluginInfo() {
        return pluginInfo;
    }

    /** A "plugin_message" carries its plugin's data as a JSON body; other messages have none. */
    public void convertPluginInfo() {
        // Cleared first, so a message whose type changed away from plugin_message loses stale
        // data.
        pluginInfo = null;
        // Both the type and a non-empty body are required; any other message keeps pluginInfo
        // null.
        if ("plugin_message".equals(message_type) && !TextUtils.isEmpty(body_text)) {
            try {
                // Malformed JSON throws and is caught below, leaving pluginInfo null.
                pluginInfo = JSON.parseObject(body_text);
            } catch (Exception e) {
                MXLog.e("ConversationMessage", e);
            }
        }
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getBody_text() {
        return body_text;
    }

    public void setBody_text(String body_text) {
        this.body_text = body_text;
    }

    public int getArticle_count() {
        return article_count;
    }

    public void setArticle_count(int article_count) {
        this.article_count = article_count;
    }

    public String getArticles_json() {
        return articles_json;
    }

    public void setArticles_json(String articles_json) {
        this.articles_json = articles_json;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getNew_flag() {
        return new_flag;
    }

    public void setNew_flag(String new_flag) {
        this.new_flag = new_flag;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getOpen_preview_url() {
        return open_preview_url;
    }

    public void setOpen_preview_url(String open_preview_url) {
        this.open_preview_url = open_preview_url;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public int getMessageSendState() {
        return messageSendState;
    }

    public void setMessageSendState(int messageSendState) {
        this.messageSendState = messageSendState;
    }

    public String getLocalAttach_json() {
        return localAttach_json;
    }

    public void setLocalAttach_json(String localAttach_json) {
        this.localAttach_json = localAttach_json;
    }

    public String getGraph_json() {
        return graph_json;
    }

    public void setGraph_json(String graph_json) {
        this.graph_json = graph_json;
    }

    public long getFile_upload_start_index() {
        return file_upload_start_index;
    }

    public void setFile_upload_start_index(long file_upload_start_index) {
        this.file_upload_start_index = file_upload_start_index;
    }

    public boolean isOriginal_image() {
        return original_image;
    }

    public void setOriginal_image(boolean original_image) {
        this.original_image = original_image;
    }

    public String getOwa_url() {
        return owa_url;
    }

    public void setOwa_url(String owa_url) {
        this.owa_url = owa_url;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public long getMarkReadTime() {
        return markReadTime;
    }

    public void setMarkReadTime(long markReadTime) {
        this.markReadTime = markReadTime;
    }

    public String getIs_secret_chat() {
        return is_secret_chat;
    }

    public void setIs_secret_chat(String is_secret_chat) {
        this.is_secret_chat = is_secret_chat;
    }

    public String getLocal_id() {
        return local_id;
    }

    public void setLocal_id(String local_id) {
        this.local_id = local_id;
    }

    public String getLocalFileUrl() {
        return localFileUrl;
    }

    public void setLocalFileUrl(String localFileUrl) {
        this.localFileUrl = localFileUrl;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public List<UploadFile> getUploadFiles() {
        return uploadFiles;
    }

    public void setUploadFiles(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public ShareLink getShareLink() {
        return shareLink;
    }

    public void setShareLink(ShareLink shareLink) {
        this.shareLink = shareLink;
    }

    /** How a message shows in the conversation: its kind, and whether this user sent it. */
    public enum Mode {
        /**
         * Kinds with no sender side (system, articles, notifications, revoked, place holders,
         * alone plugins, unknown) have a single constant; the rest come in SENDER_ and RECEIVE_
         * pairs.
         */
        SYSTEM, ARTICLE_SINGLE, ARTICLE_MULTI, RECEIVE_TEXT, SENDER_TEXT, RECEIVE_VOICE, SENDER_VOICE,
        RECEIVE_IMAGE, SENDER_IMAGE, RECEIVE_VIDEO, SENDER_VIDEO, RECEIVE_GRAPH, SENDER_GRAPH,
        RECEIVE_FILE, SENDER_FILE, RECEIVE_PLUGIN, SENDER_PLUGIN, ALONE_PLUGIN, NOTIFICATION, REVOKED,
        PLACE_HOLDER, BIG_PLACE_HOLDER, RECEIVE_NO_FILE, SENDER_NO_FILE, UNKNOWN
    }

    /**
     * The mode of the message, from its type and its sender: a message this user (current_user_id)
     * sent is a SENDER_ one, any other a RECEIVE_ one. A file whose download address is gone is a
     * NO_FILE one; a plugin message whose data says "alone" shows on its own, without a sender.
     */
    public Mode getMessageMode() {
        // Both ids default to 0, so a message with neither set counts as sent by this user.
        boolean send = sender_id == current_user_id;
        // Null becomes "" so the chain of equals tests below can run and fall through to UNKNOWN.
        String messageType = message_type == null ? "" : message_type;
        // Tests are tried in order and the first match wins; the sender-less kinds come first, so
        // they never get a SENDER_ or RECEIVE_ form.
        if ("system_message".equals(messageType)) {
            return Mode.SYSTEM;
        } else if ("revoked_message".equals(messageType)) {
            return Mode.REVOKED;
        } else if ("notification".equals(messageType)) {
            return Mode.NOTIFICATION;
        } else if ("rich_content_message".equals(messageType)) {
            // More than one article is multi: article_count 3 gives ARTICLE_MULTI, while 1 or 0
            // gives ARTICLE_SINGLE.
            return article_count > 1 ? Mode.ARTICLE_MULTI : Mode.ARTICLE_SINGLE;
        } else if ("place_holder".equals(messageType)) {
            return Mode.PLACE_HOLDER;
        } else if ("big_place_holder".equals(messageType)) {
            return Mode.BIG_PLACE_HOLDER;
        } else if ("text_message".equals(messageType) || "notice_message".equals(messageType)) {
            return send ? Mode.SENDER_TEXT : Mode.RECEIVE_TEXT;
        } else if ("voice_file".equals(messageType)) {
            return send ? Mode.SENDER_VOICE : Mode.RECEIVE_VOICE;
        } else if ("image".equals(messageType)) {
            return send ? Mode.SENDER_IMAGE : Mode.RECEIVE_IMAGE;
        } else if ("video".equals(messageType)) {
            return send ? Mode.SENDER_VIDEO : Mode.RECEIVE_VIDEO;
        } else if ("share_link".equals(messageType)) {
            return send ? Mode.SENDER_GRAPH : Mode.RECEIVE_GRAPH;
        } else if ("file".equals(messageType)) {
            // No download address (null or "") marks the file as gone, whatever the sender.
            if (TextUtils.isEmpty(download_url)) {
                return send ? Mode.SENDER_NO_FILE : Mode.RECEIVE_NO_FILE;
            }
            return send ? Mode.SENDER_FILE : Mode.RECEIVE_FILE;
        } else if ("plugin_message".equals(messageType)) {
            // getBooleanValue gives false when "alone" is missing, so only an explicit true shows
            // the plugin on its own; pluginInfo is null unless convertPluginInfo ran.
            if (pluginInfo != null && pluginInfo.getBooleanValue("alone")) {
                return Mode.ALONE_PLUGIN;
            }
            return send ? Mode.SENDER_PLUGIN : Mode.RECEIVE_PLUGIN;
        }
        // Any other type, including "", ends here.
        return Mode.UNKNOWN;
    }

    /** A voice message the user has not heard yet (its new flag is not "false"). */
    public boolean isNewVoiceMessage() {
        // Only the exact text "false" marks a voice message as heard; a null or any other flag
        // counts as new.
        return "voice_file".equals(message_type) && !"false".equals(new_flag);
    }
}
