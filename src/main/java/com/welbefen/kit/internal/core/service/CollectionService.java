/*
 * Sends requests to the kit server's collections path; the one call posts a chat message's id and
 * relays the server's reply to the screen's callback.
 */
package com.welbefen.kit.internal.core.service;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's collection (favourites) on the kit server.
 */
public class CollectionService {
    static final String COLLECTIONS = "/api/v1/collections";

    /** Adds a chat message to the collection; the screen's callback gets the server's reply. */
    public void addCollectionForConversation(int messageId, final WBViewCallBack viewCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("message_id", String.valueOf(messageId)));
        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.POST);
        request.setWbinterface(MXInterface.CUSTOM_REQUEST);
        request.setHttpUrl(COLLECTIONS);
        request.setParams(params);
        // Both methods are empty; MXHttpClientAsync calls them and then passes the same outcome to
        // the attached view callback.
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
            }

            @Override
            public void failure(MXError error) {
            }
        };
        callBack.setViewCallBack(viewCallBack);
        // Uses the screen's context when it has one, else the ContextProvider context; with a null
        // viewCallBack the request still runs and its reply is dropped.
        MXHttpClientAsync task = viewCallBack == null || viewCallBack.mContext == null
                ? new MXHttpClientAsync(callBack) : new MXHttpClientAsync(viewCallBack.mContext, callBack);
        task.execute(request);
    }
}
