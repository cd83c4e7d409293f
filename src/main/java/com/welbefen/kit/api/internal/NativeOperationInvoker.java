package com.welbefen.kit.api.internal;

import android.content.Context;
import android.view.View;

/**
 * Carries out native operations ("native://name"). No part of the kit here offers one, so none
 * is handled.
 */
public class NativeOperationInvoker {
    private static NativeOperationInvoker instance;

    public interface NativeOperationInvokerListener {
        /** The operation was carried out. */
        void onNativeOperationInvoked();

        /** The operation shows its own view. */
        void onNativeViewPlugin(View pluginView);

        /** The operation's result. */
        void onNativeOperationCallBack(Object result);
    }

    public static synchronized NativeOperationInvoker getInstance() {
        if (instance == null) {
            instance = new NativeOperationInvoker();
        }
        return instance;
    }

    /** Whether the operation was handled. */
    public boolean handleNativeInvoke(Context context, NativeOperation operation, NativeOperationInvokerListener listener) {
        return false;
    }
}
