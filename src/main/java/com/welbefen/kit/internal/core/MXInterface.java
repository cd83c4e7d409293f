package com.welbefen.kit.internal.core;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.UserAccount;

/**
 * The kit server's calls: each has its path and the class its reply is read into.
 */
public enum MXInterface {
    /** A new conversation of several people (a group's): user_ids, dept_ids. */
    CONVERSATION_CREATE("/api/v1/conversations", JSONObject.class, "conversation_create"),
    /** A message to a conversation ("%d": its id). */
    CONVERSATION_MESSAGE_SEND("/api/v1/conversations/%d/messages", JSONObject.class, "conversation_message_send"),
    /** A message to people with no conversation yet (user_ids); the reply names the conversation made. */
    CONVERSATION_MESSAGE_SEND_TO_USERS("/api/v1/conversations/messages", JSONObject.class, "conversation_message_send_to_users"),
    /** A file uploaded to be sent in a message. */
    UPLOAD_FILE("/api/v1/uploaded_files", JSONObject.class, "upload_file"),
    /** A user of the network ("%d": the user's id). */
    USER("/api/v1/users/%d", JSONObject.class, "user"),
    /** Token request and refresh. */
    OAUTH2("/oauth2/token", JSONObject.class, "oauth2"),
    /** The signed-in user's account. */
    USER_IDENTIFY("/api/v1/users/identify", UserAccount.class, "user_identify"),
    /** Message sync of the conversations. */
    CONVERSATION_MESSAGE_SYNC("/api/v1/conversations/messages/sync", JSONObject.class, "conversation_message_sync"),
    /** One conversation ("%d": its id). */
    CONVERSATION("/api/v1/conversations/%d", JSONObject.class, "conversation"),
    /** A call the app names by its URL (MXAPI.invokeRequest): the reply is handed on as text. */
    CUSTOM_REQUEST("", String.class, "custom_request");

    private final String formatFace;
    private final Class clazz;
    private final String insType;

    MXInterface(String formatFace, Class clazz, String insType) {
        this.formatFace = formatFace;
        this.clazz = clazz;
        this.insType = insType;
    }

    public String getFormatFace() {
        return formatFace;
    }

    public Class getClazz() {
        return clazz;
    }

    public String getInsType() {
        return insType;
    }
}
