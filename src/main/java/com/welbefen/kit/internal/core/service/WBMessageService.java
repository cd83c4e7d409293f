package com.welbefen.kit.internal.core.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The circle's messages on the kit server: a list of them page by page, posting, deleting and
 * praising one, and sending files for them. Each call's outcome goes to the screen's callback.
 */
public class WBMessageService {
    static final String MESSAGES = "/api/v1/circle/messages";

    interface Reply {
        Object read(String reply);
    }

    /**
     * One page of messages, newest first (an ArrayList of MessagePO). A value below 0 (or null)
     * leaves its condition out.
     *
     * @param newerThan only messages with a higher id
     * @param olderThan only messages with a lower id
     * @param threadId  only the messages of this thread
     */
    public void getMessageList(boolean silent, MessageQueryType type, int groupId, int userId, int newerThan,
                               int olderThan, int threadId, String keyword, String tag, int limit,
                               boolean disableShowAllReply, WBViewCallBack viewCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addIfSet(params, "group_id", groupId);
        addIfSet(params, "newer_than", newerThan);
        addIfSet(params, "older_than", olderThan);
        addIfSet(params, "thread_id", threadId);
        if (keyword != null) {
            params.add(new BasicNameValuePair("keyword", keyword));
        }
        if (tag != null) {
            params.add(new BasicNameValuePair("tag", tag));
        }
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("all_replies", String.valueOf(!disableShowAllReply)));
        call(MXMethod.GET, type.getPath(userId), params, silent, new Reply() {
            @Override
            public Object read(String reply) {
                return new ArrayList<MessagePO>(JSON.parseArray(
                        JSON.parseObject(reply).getJSONArray("items").toJSONString(), MessagePO.class));
            }
        }, viewCallBack);
    }

    /** Posts a message with the files already sent (their keys) to the group; the result is the new MessagePO. */
    public void sendMessage(String body, int groupId, List<String> attachmentKeys, WBViewCallBack viewCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("body", body));
        addIfSet(params, "group_id", groupId);
        for (String key : attachmentKeys) {
            params.add(new BasicNameValuePair("attachments[]", key));
        }
        call(MXMethod.POST, MESSAGES, params, false, new Reply() {
            @Override
            public Object read(String reply) {
                return JSON.parseObject(reply, MessagePO.class);
            }
        }, viewCallBack);
    }

    public void deleteMessage(int messageId, WBViewCallBack viewCallBack) {
        call(MXMethod.DELETE, MESSAGES + "/" + messageId, null, false, null, viewCallBack);
    }

    /** Praises the message (or takes the praise back); the result is its number of praises now (an Integer). */
    public void praiseMessage(int messageId, boolean praise, WBViewCallBack viewCallBack) {
        call(praise ? MXMethod.POST : MXMethod.DELETE, MESSAGES + "/" + messageId + "/like", null, false, new Reply() {
            @Override
            public Object read(String reply) {
                return JSON.parseObject(reply).getIntValue("likes");
            }
        }, viewCallBack);
    }

    /** Sends the files to the kit server (HttpFileUploader). */
    public void uploadAttachments(Context context, List<UploadFileWrapper> files, HttpFileUploader.UploadUiCallback callback) {
        new HttpFileUploader(context, files, callback).start();
    }

    private static void addIfSet(List<NameValuePair> params, String name, int value) {
        if (value >= 0) {
            params.add(new BasicNameValuePair(name, String.valueOf(value)));
        }
    }

    /**
     * Calls the server; the reply, read by reply (or the raw text when none), goes to the callback,
     * whose progress dialog closes first (screens' success handlers need not close it).
     */
    static void call(MXMethod method, String path, List<NameValuePair> params, boolean silent, final Reply reply,
                     final WBViewCallBack viewCallBack) {
        RequestParams request = new RequestParams();
        request.setRequestType(method);
        request.setWbinterface(MXInterface.CUSTOM_REQUEST);
        request.setHttpUrl(path);
        request.setParams(params);
        request.setSilent(silent);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                viewCallBack.dismissProgress();
                Object result;
                try {
                    result = reply == null ? obj : reply.read((String) obj);
                } catch (RuntimeException e) {
                    viewCallBack.failure(new MXError(0, e.getMessage()));
                    return;
                }
                viewCallBack.success(result);
            }

            @Override
            public void failure(MXError error) {
                viewCallBack.dismissProgress();
                viewCallBack.failure(error);
            }
        };
        Context context = viewCallBack.mContext;
        (context == null ? new MXHttpClientAsync(callBack) : new MXHttpClientAsync(context, callBack)).execute(request);
    }
}
