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

/**
 * The kit server's calls about the signed-in user.
 */
public class WBUserService {

    /**
     * Reads the user's account with all the user's identities again (the server may have given
     * the user a new network) and keeps it; the callback gets the account.
     */
    public void getUserAllIdentify(final WBViewCallBack callBack) {
        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.GET);
        request.setWbinterface(MXInterface.USER_IDENTIFY);
        request.setSilent(true);
        MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                UserAccount account = (UserAccount) obj;
                MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveUserAccount(account);
                MXCacheManager.getInstance().setCurrentUser(account);
            }

            @Override
            public void failure(MXError error) {
            }
        };
        httpCallBack.setViewCallBack(callBack);
        new MXHttpClientAsync(httpCallBack).execute(request);
    }
}
