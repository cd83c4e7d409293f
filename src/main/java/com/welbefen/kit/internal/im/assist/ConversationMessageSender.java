package com.welbefen.kit.internal.im.assist;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ConversationParser;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.upload.UploadFileWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the user's messages to the kit server. A message goes to its conversation; to a
 * conversation made on this device only (a draft, with a temporary id), it goes to the
 * conversation's people, and the server makes the conversation, which then replaces the draft. The
 * server's copy of a sent message (its id and time) replaces the local one, which stored send state
 * 1 (sending) until then, 2 (failed) when the server refused it. Files are uploaded first, then
 * sent as a reference ("uploaded_file:<id>").
 */
public class ConversationMessageSender {

    /** The outcome of a send; callbacks come on the main thread. */
    public interface ConversationMessageSendedCallBack {
        /** The message went to a draft conversation, which the server made: this one. */
        void onNewConversationSuccess(Conversation conversation);

        void onMessageSendFail(MXError error);

        void onMessageReplySuccess(Conversation conversation, ConversationMessage message);
    }

    /** Also hears how far a message's file upload is. */
    public interface ConversationMessageFileUploadCallBack extends ConversationMessageSendedCallBack {
        void onFileProgressUpdate(ConversationMessage message, UploadFileWrapper fileWrapper);
    }

    private static ConversationMessageSender instance;
    private ConversationMessageFileUploadCallBack uploadCallBack;

    public static synchronized ConversationMessageSender getInstance() {
        if (instance == null) {
            instance = new ConversationMessageSender();
        }
        return instance;
    }

    /** Hears the uploads started without a callback of their own. */
    public void setUploadCallBack(ConversationMessageFileUploadCallBack uploadCallBack) {
        this.uploadCallBack = uploadCallBack;
    }

    /** A text (or plug-in) message: its type and body. */
    public void sendTextMessage(Context context, Conversation conversation, ConversationMessage message, ConversationMessageSendedCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("message_type", message.getMessage_type()));
        params.add(new BasicNameValuePair("body", message.getBody_text()));
        send(context, conversation, message, params, callBack);
    }

    /** A shared link: its card as JSON. */
    public void sendGraphMessage(Context context, Conversation conversation, ConversationMessage message, ConversationMessageSendedCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("message_type", "share_link"));
        params.add(new BasicNameValuePair("graph", message.getGraph_json()));
        send(context, conversation, message, params, callBack);
    }

    /** A message of a file the server holds already: its type and the reference (local_attach). */
    public void sendAttachmentsMessage(Context context, Conversation conversation, ConversationMessage message, ConversationMessageSendedCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("message_type", message.getMessage_type()));
        params.add(new BasicNameValuePair("attached", message.getLocalAttach_json()));
        send(context, conversation, message, params, callBack);
    }

    public void uploadAttachments(Context context, Conversation conversation, ConversationMessage message) {
        uploadAttachments(context, conversation, message, uploadCallBack);
    }

    /** Uploads the message's file (its upload files), then sends the message with it. */
    public void uploadAttachments(final Context context, final Conversation conversation, final ConversationMessage message,
                                  final ConversationMessageSendedCallBack callBack) {
        List<UploadFile> files = message.getUploadFiles();
        if (files == null || files.isEmpty()) {
            fail(context, message, new MXError(0, null), callBack);
            return;
        }
        final UploadFileWrapper wrapper = new UploadFileWrapper(files.get(0));
        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.POST);
        request.setWbinterface(MXInterface.UPLOAD_FILE);
        request.setFiles(files);
        new MXHttpClientAsync(context, new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                JSONObject file = (JSONObject) obj;
                message.setFile_id(file.getIntValue("id"));
                message.setLocalAttach_json(String.format("uploaded_file:%d", message.getFile_id()));
                wrapper.setProgress(100);
                if (callBack instanceof ConversationMessageFileUploadCallBack) {
                    ((ConversationMessageFileUploadCallBack) callBack).onFileProgressUpdate(message, wrapper);
                }
                sendAttachmentsMessage(context, conversation, message, callBack);
            }

            @Override
            public void failure(MXError error) {
                fail(context, message, error, callBack);
            }
        }).execute(request);
    }

    private void send(final Context context, final Conversation conversation, final ConversationMessage message,
                      List<NameValuePair> params, final ConversationMessageSendedCallBack callBack) {
        final boolean draft = conversation.isDraft();
        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.POST);
        if (draft) {
            request.setWbinterface(MXInterface.CONVERSATION_MESSAGE_SEND_TO_USERS);
            params.add(new BasicNameValuePair("user_ids", conversation.getInterlocutor_user_ids()));
        } else {
            request.setWbinterface(MXInterface.CONVERSATION_MESSAGE_SEND);
            request.setHttpUrl(String.format(MXInterface.CONVERSATION_MESSAGE_SEND.getFormatFace(), conversation.getConversation_id()));
        }
        if (message.getLocal_id() != null) {
            params.add(new BasicNameValuePair("local_id", message.getLocal_id()));
        }
        request.setParams(params);
        new MXHttpClientAsync(context, new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                ConversationParser parser = new ConversationParser();
                JSONObject json = (JSONObject) obj;
                Conversation target = conversation;
                ConversationMessage sent;
                DBStoreHelper helper = DBStoreHelper.getInstance(context);
                if (draft) {
                    JSONArray references = json.getJSONArray("references");
                    target = parser.parseConversation(context, references.getJSONObject(0));
                    target.setId(conversation.getId());
                    helper.updateLocalConversation(conversation.getConversation_id(), target);
                    sent = parser.parseMessage(json.getJSONArray("items").getJSONObject(0));
                } else {
                    sent = parser.parseMessage(json);
                }
                message.setMessage_id(sent.getMessage_id());
                message.setConversation_id(target.getConversation_id());
                message.setCreated_at(sent.getCreated_at());
                message.setFile_id(sent.getFile_id());
                message.setMessageSendState(0);
                if (message.getId() > 0) {
                    helper.updateLocalMessage(message);
                } else {
                    message.setId(helper.insertLocalMessage(message));
                }
                helper.updateConversationLastMessage(message, target.getConversation_id(), message.getCurrent_user_id());
                if (draft) {
                    callBack.onNewConversationSuccess(target);
                } else {
                    callBack.onMessageReplySuccess(target, message);
                }
            }

            @Override
            public void failure(MXError error) {
                fail(context, message, error, callBack);
            }
        }).execute(request);
    }

    private void fail(Context context, ConversationMessage message, MXError error, ConversationMessageSendedCallBack callBack) {
        message.setMessageSendState(2);
        if (message.getId() > 0) {
            DBStoreHelper.getInstance(context).updateLocalMessage(message);
        }
        if (callBack != null) {
            callBack.onMessageSendFail(error);
        }
    }
    private final Map<String, Object> pendingUploads = new HashMap<String, Object>();

    /** Forgets the files of the message that are still to be sent (the message was deleted). */
    public synchronized void removeUploadFile(ConversationMessage message) {
        pendingUploads.remove(message.getLocal_id());
    }
}
