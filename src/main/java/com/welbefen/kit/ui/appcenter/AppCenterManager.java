package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;

/**
 * The app center: the apps of the signed-in user, and opening them.
 */
public class AppCenterManager {

    /** The user's app of the id, as stored, or null. */
    public AppInfo getAppInfoByAppId(Context context, String appId) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        return DBStoreHelper.getInstance(context).queryAppById(user.getCurrentIdentity().getId(), appId);
    }

    /** Opens the app at the page the address names (the launcher's "url" extra). */
    public void launchAppByUrl(Context context, String url) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
