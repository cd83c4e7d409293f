package com.welbefen.kit.internal.im.assist;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.core.push.handle.RevokeConversationMessageHandler;

/**
 * Applies the revokes kept because their message was not stored when they came, once the
 * messages may be there (after a switch of network).
 */
public class SyncReadMessageDetector {
    private static SyncReadMessageDetector instance;

    public static synchronized SyncReadMessageDetector getIntance() {
        if (instance == null) {
            instance = new SyncReadMessageDetector();
        }
        return instance;
    }

    public void handleLocalStoreRevokeMsg(Context context) {
        MXSharePreferenceUtils preferences = new MXSharePreferenceUtils(context);
        String pool = preferences.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE, "");
        if (TextUtils.isEmpty(pool)) {
            return;
        }
        preferences.saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE, "");
        new RevokeConversationMessageHandler().handleMessage(context, JSONArray.parseArray(pool));
    }
}
