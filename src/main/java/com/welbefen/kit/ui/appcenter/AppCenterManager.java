package com.welbefen.kit.ui.appcenter;

import android.content.Context;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Opens the apps of the app center.
 */
public class AppCenterManager {
    /** The start of an app's address: "launchApp://" + its app id. */
    public static final String LAUNCH_APP = "launchApp://";

    /**
     * Opens the app the address names ("launchApp://<app id>"): the plug-in class of its entry is
     * created and started. False when the address names no app with a plug-in, or the plug-in can't
     * be created.
     */
    public boolean launchAppByUrl(Context context, String url) {
        NativeOperation operation = new NativeOperation();
        operation.construct(url);
        String address = operation.getOperation();
        if (address == null || !address.startsWith(LAUNCH_APP)) {
            return false;
        }
        MXAppInfo appInfo = AppCenterController.getInstance().getAppInfo(context, address.substring(LAUNCH_APP.length()));
        if (appInfo == null || appInfo.getAndroidPlugin() == null) {
            MXLog.log("appcenter", "no native app for {}", url);
            return false;
        }
        MXPlugin plugin;
        try {
            plugin = (MXPlugin) Class.forName(appInfo.getAndroidPlugin()).newInstance();
        } catch (Exception e) {
            MXLog.e("appcenter", e);
            return false;
        }
        plugin.start(context, appInfo, null, null);
        return true;
    }

    /** The user's app of the id, as stored, or null. */
    public AppInfo getAppInfoByAppId(Context context, String appId) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        return DBStoreHelper.getInstance(context).queryAppById(user.getCurrentIdentity().getId(), appId);
    }


    /** Told whether the user entered the password an app asks for. */
    public interface AppAuthRequestListener {
        void onSuccess();

        void onFailure();
    }
}
