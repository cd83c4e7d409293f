package com.welbefen.kit.ui.chat.internal;

import android.app.Activity;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.common.util.WBSysUtils;

/**
 * The chat's handling of what its messages link to.
 */
public class ChatController {
    private static ChatController instance;

    public static synchronized ChatController getInstance() {
        if (instance == null) {
            instance = new ChatController();
        }
        return instance;
    }

    /**
     * Opens the app a "launchApp://id?k=v" address names, through the native operation registered
     * for it; says so when no part of the app opens it.
     */
    public void launchPluginByUrl(Activity activity, String url) {
        NativeOperation operation = new NativeOperation();
        operation.construct(url);
        if (!NativeOperationInvoker.getInstance().handleNativeInvoke(activity, operation, null)) {
            WBSysUtils.toast(activity, R.string.mx_circle_app_unavailable, Toast.LENGTH_SHORT);
        }
    }
}
