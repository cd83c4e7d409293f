package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;

import java.io.File;

/**
 * The apps of the app center that live on the device.
 */
public class AppcenterUtils {

    /**
     * The config of an installed app of the given type (such as "html5"): its pages lie in the
     * app's files under TYPE/NAME/.
     */
    public static AppPluginConfig getAPPConfig(Context context, String type, String appName, boolean isRemote) {
        AppPluginConfig config = new AppPluginConfig();
        config.setAppID(appName);
        config.setAppBasePath("file://" + new File(new File(context.getFilesDir(), type), appName).getAbsolutePath() + "/");
        return config;
    }
}
