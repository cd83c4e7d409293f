package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.common.util.WBSysUtils;

/**
 * Opens the app's functions that are named by an address (native operations).
 */
public class UrlAppLaunchHelper {
    /** The cloud drive's operation of saving a kit file (its file_id parameter). */
    public static final String CLOUD_DRIVE_SAVE = "native://cloud_drive/save";
    private static UrlAppLaunchHelper instance;

    public static synchronized UrlAppLaunchHelper getInstance() {
        if (instance == null) {
            instance = new UrlAppLaunchHelper();
        }
        return instance;
    }

    /** Whether the operation was opened. */
    public boolean launch(Context context, NativeOperation operation,
                          NativeOperationInvoker.NativeOperationInvokerListener listener) {
        return NativeOperationInvoker.getInstance().handleNativeInvoke(context, operation, listener);
    }

    /** Opens the cloud drive to save the kit file there; says so when the app has no cloud drive. */
    public void launchCloudDriveApp(Context context, int fileId) {
        NativeOperation operation = new NativeOperation();
        operation.construct(CLOUD_DRIVE_SAVE + "?file_id=" + fileId);
        if (!launch(context, operation, null)) {
            WBSysUtils.toast(context, R.string.mx_toast_cloud_drive_unavailable, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The page an app launch address opens: "launchApp://APP_ID#PATH" gives PATH (index.html when
     * none) under the installed H5 app's folder. Null for any other address.
     */
    public static String generateH5PluginUrlByAppLauncher(Context context, String url) {
        if (url == null || !url.startsWith("launchApp://")) {
            return null;
        }
        String app = url.substring("launchApp://".length());
        String path = "index.html";
        int hash = app.indexOf('#');
        if (hash >= 0) {
            path = app.substring(hash + 1).replaceFirst("^/", "");
            app = app.substring(0, hash);
        }
        return AppcenterUtils.getAPPConfig(context, "html5", app, false).getAppBasePath() + path;
    }
}
