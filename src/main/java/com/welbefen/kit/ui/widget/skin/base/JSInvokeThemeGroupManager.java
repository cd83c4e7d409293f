package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;

/**
 * Hands the theme's colour groups to the web pages the kit opens.
 */
public class JSInvokeThemeGroupManager {

    private static JSInvokeThemeGroupManager sInstance;

    private final Context mContext;

    private JSInvokeThemeGroupManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized JSInvokeThemeGroupManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JSInvokeThemeGroupManager(context);
        }
        return sInstance;
    }

    /**
     * The page's URL with the theme's colour groups for its script. Only a theme sent by the
     * server has groups to hand on, and the app gets none (ThemeParams), so the URL stays as it is.
     */
    public String jointThemeGroupParameterIntoUrl(String url) {
        if (!ThemeParams.getInstance(mContext).getIsRemoteTheme()) {
            return url;
        }
        return url;
    }
}
