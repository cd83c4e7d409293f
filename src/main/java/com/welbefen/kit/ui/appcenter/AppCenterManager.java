package com.welbefen.kit.ui.appcenter;


import android.content.Context;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
/**
 * The app center's settings and hooks for the app.
 */
public class AppCenterManager {

    /** Told whether the user entered the password an app asks for. */
    public interface AppAuthRequestListener {
        void onSuccess();

        void onFailure();
    }

    /** The app of that id the signed-in user has, or null. */
    public AppInfo getAppInfoByAppId(Context context, String appId) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return null;
        }
        return DBStoreHelper.getInstance(context).queryAppById(user.getCurrentIdentity().getId(), appId);
    }
}
