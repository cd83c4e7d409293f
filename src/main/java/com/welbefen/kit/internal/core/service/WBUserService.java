/*
 * Three kit-server calls about the signed-in user: rereading the account with its identities,
 * looking up users by login name, and setting the circle background. The identity read and the
 * background call both keep their result. The account is saved to the preference store and to
 * MXCacheManager's current user, so later reads from either see it. The lookup builds its own
 * request and turns the JSON array into WBPersonPO objects. The background call reuses
 * WBMessageService.call and its Reply hook.
 */
package com.welbefen.kit.internal.core.service;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import java.util.ArrayList;
import java.util.List;

/**
 * The kit server's calls about the signed-in user.
 */
public class WBUserService {

    /**
     * Reads the user's account with all the user's identities again (the server may have given
     * the user a new network) and keeps it; the callback gets the account.
     */
    public void getUserAllIdentify(final WBViewCallBack callBack) {
        // The request is marked silent and the failure handler below does nothing, so on failure
        // the stored and cached account stay as they were.
        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.GET);
        request.setWbinterface(MXInterface.USER_IDENTIFY);
        request.setSilent(true);
        MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                // The cast requires the client to hand USER_IDENTIFY replies over already parsed
                // as a UserAccount; saving it and then caching it leaves both holding the same
                // object.
                UserAccount account = (UserAccount) obj;
                MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveUserAccount(account);
                MXCacheManager.getInstance().setCurrentUser(account);
            }

            @Override
            public void failure(MXError error) {
            }
        };
        // The screen's callback goes to the HTTP callback instead of being called here; the
        // success handler above never calls it itself.
        httpCallBack.setViewCallBack(callBack);
        new MXHttpClientAsync(httpCallBack).execute(request);
    }

    static final String USERS_BY_LOGIN_NAMES = "/api/v1/users/by_login_names";

    /**
     * The users with the given login names, as WBPersonPO (id, login name, name), handed to the
     * screen's callback: [{"id": 7, "login_name": "alice", "name": "..."}].
     */
    public void getSyncUserIdsFromLoginnames(final WBViewCallBack viewCallBack, String[] loginNames) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Joins the names with a comma before every name but the first: {"a","b","c"} becomes
        // "a,b,c", sent as one login_names parameter.
        StringBuilder names = new StringBuilder();
        for (String loginName : loginNames) {
            names.append(names.length() == 0 ? "" : ",").append(loginName);
        }
        params.add(new BasicNameValuePair("login_names", names.toString()));
        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.GET);
        request.setWbinterface(MXInterface.CUSTOM_REQUEST);
        request.setHttpUrl(USERS_BY_LOGIN_NAMES);
        request.setParams(params);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                List<WBPersonPO> persons = new ArrayList<WBPersonPO>();
                // If parsing gives null, the loop runs zero times and the screen still gets
                // success, with an empty list.
                JSONArray users = JSON.parseArray(String.valueOf(obj));
                for (int i = 0; users != null && i < users.size(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    WBPersonPO person = new WBPersonPO();
                    // getIntValue gives 0 when id is absent; the other fields are filled by
                    // updateValue from the same JSON object.
                    person.setId(user.getIntValue("id"));
                    person.updateValue(user);
                    persons.add(person);
                }
                viewCallBack.success(persons);
            }

            @Override
            public void failure(MXError error) {
                viewCallBack.failure(error);
            }
        };
        // Unlike WBMessageService.call, this closes no progress dialog before the handlers run;
        // WBViewCallBack's own success and failure close it unless a screen overrides them without
        // calling super.
        new MXHttpClientAsync(viewCallBack.mContext, callBack).execute(request);
    }

    static final String WORKCIRCLE_BACKGROUND = "/api/v1/users/workcircle_background";

    /**
     * Makes the file (its id on the kit server) the background of the user's circle; on success
     * the stored account has the new background's address.
     */
    public void updateCircleBackground(String fileId, WBViewCallBack viewCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("file_id", fileId));
        // read runs inside call's success handler, so a parse error here reaches the screen as a
        // failure carrying the exception's message, and the cache changes only once the reply has
        // parsed.
        WBMessageService.call(MXMethod.PUT, WORKCIRCLE_BACKGROUND, params, false, new WBMessageService.Reply() {
            @Override
            public Object read(String reply) {
                String url = JSON.parseObject(reply).getString("workcircle_background_url");
                // The cached account is changed in place and saved again; with no signed-in user
                // or no current identity, only the url goes back and nothing is stored.
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                if (account != null && account.getCurrentIdentity() != null) {
                    account.getCurrentIdentity().setWorkcircle_background_url(url);
                    MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveUserAccount(account);
                }
                return url;
            }
        }, viewCallBack);
    }
}
