package com.welbefen.kit.internal.core.service;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXMethod;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's own data on the kit server.
 */
public class WBUserService {
    static final String WORKCIRCLE_BACKGROUND = "/api/v1/users/workcircle_background";

    /**
     * Makes the file (its id on the kit server) the background of the user's circle; on success
     * the stored account has the new background's address.
     */
    public void updateCircleBackground(String fileId, WBViewCallBack viewCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("file_id", fileId));
        WBMessageService.call(MXMethod.PUT, WORKCIRCLE_BACKGROUND, params, false, new WBMessageService.Reply() {
            @Override
            public Object read(String reply) {
                String url = JSON.parseObject(reply).getString("workcircle_background_url");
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
