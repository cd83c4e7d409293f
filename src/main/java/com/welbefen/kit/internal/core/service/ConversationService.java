/*
 * Wraps conversation-related server calls and one local lookup. Creating a group conversation
 * posts the ids, parses the reply, saves it through DBStoreHelper and hands it to the screen.
 * Loading unknown users sends one GET per id that MXPersonCacheHolder lacks, and reports once
 * every request has answered, whether it succeeded or failed. The OCU lookup reads only the local
 * database.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ConversationParser;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;

/**
 * The kit server's conversation calls: a group conversation made, and the users the
 * conversations name.
 */
public class ConversationService {

    /**
     * Asks the server for a conversation of the user with these people and departments (ids joined
     * with commas); it is stored, and the screen gets it (a Conversation).
     */
    public void createNewMultiConversation(String userIDs, String deptIDs, WBViewCallBack callBack) {
        // The application context from ContextProvider, not a screen's, runs the request and the
        // parser.
        final Context context = ContextProvider.getContext();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_ids", userIDs));
        params.add(new BasicNameValuePair("dept_ids", deptIDs));
        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.POST);
        request.setWbinterface(MXInterface.CONVERSATION_CREATE);
        request.setParams(params);
        // Called directly from both outcomes, so callBack must not be null.
        final WBViewCallBack screen = callBack;
        new MXHttpClientAsync(context, new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                // The success object is cast to JSONObject, and any other type throws here; the
                // conversation is stored before the screen hears of it.
                Conversation conversation = new ConversationParser().parseConversation(context, (JSONObject) obj);
                DBStoreHelper.getInstance(context).updateConversation(conversation, true);
                screen.success(conversation);
            }

            @Override
            public void failure(MXError error) {
                screen.failure(error);
            }
        }).execute(request);
    }

    /**
     * Puts the users the person cache does not know into it, asking the server for each; the
     * screen hears success when all have answered.
     */
    public void loadUnknownUsers(final Context context, String userIDs, final WBViewCallBack callBack) {
        final List<Integer> unknown = new ArrayList<Integer>();
        if (userIDs != null) {
            // Blank pieces are skipped, and a non-numeric id throws NumberFormatException from
            // parseInt. Duplicates such as "7,7" are each counted and requested.
            for (String id : userIDs.split(",")) {
                if (id.trim().length() > 0 && MXPersonCacheHolder.getInstance().getCachePersonByID(context, id) == null) {
                    unknown.add(Integer.parseInt(id.trim()));
                }
            }
        }
        // Null, empty or all-known input reports success at once, with no request sent.
        if (unknown.isEmpty()) {
            callBack.success(null);
            return;
        }
        // A one-element array lets the anonymous callbacks decrement the count; they run on the
        // main thread one at a time.
        final int[] left = { unknown.size() };
        for (int id : unknown) {
            RequestParams request = new RequestParams();
            request.setRequestType(MXMethod.GET);
            request.setWbinterface(MXInterface.USER);
            request.setHttpUrl(String.format(MXInterface.USER.getFormatFace(), id));
            request.setSilent(true);
            new MXHttpClientAsync(context, new MXHttpCallBack() {
                @Override
                public void success(Object obj) {
                    MXPersonCacheHolder.getInstance().putCachePerson(new ConversationParser().parsePerson((JSONObject) obj));
                    done();
                }

                @Override
                public void failure(MXError error) {
                    done();
                }

                private void done() {
                    // A failed request counts down too, so success(null) comes even if some users
                    // stay unknown. For "3,5" with both unknown, left starts at 2, the first reply
                    // makes it 1, and the second makes it 0 and reports success.
                    left[0]--;
                    if (left[0] == 0) {
                        callBack.success(null);
                    }
                }
            }).execute(request);
        }
    }


    /** The public account with the OCU id that the user follows, or null. */
    public ConversationOcuInfo getOcuInfoByOcuId(Context context, int ocuId, int currentUserId) {
        ConversationOCUOwner owner = DBStoreHelper.getInstance(context).queryConversationOCUOwnerByOCUId(ocuId, currentUserId);
        if (owner == null) {
            return null;
        }
        // Only the OCU id and the owner's person name are copied from the stored record.
        ConversationOcuInfo info = new ConversationOcuInfo();
        info.setOcu_id(owner.getOcuID());
        info.setName(owner.getPerson_name());
        return info;
    }
}
