package com.welbefen.kit.api.internal;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries out native operations. Each part of the kit that offers one registers its handler
 * under the operation's address ("native://name"); an operation nobody registered is not
 * handled.
 */
public class NativeOperationInvoker {
    private static NativeOperationInvoker instance;
    private final Map<String, NativeOperationHandler> handlers = new HashMap<String, NativeOperationHandler>();

    public interface NativeOperationInvokerListener {
        /** The operation was carried out. */
        void onNativeOperationInvoked();

        /** The operation shows its own view. */
        void onNativeViewPlugin(View pluginView);

        /** The operation's result. */
        void onNativeOperationCallBack(Object result);
    }

    public interface NativeOperationHandler {
        /** Carries the operation out; false when it can't. */
        boolean handle(Context context, NativeOperation operation, NativeOperationInvokerListener listener);
    }

    public static synchronized NativeOperationInvoker getInstance() {
        if (instance == null) {
            instance = new NativeOperationInvoker();
        }
        return instance;
    }

    public synchronized void registerHandler(String operation, NativeOperationHandler handler) {
        handlers.put(operation, handler);
    }

    /** Whether the operation was handled. */
    public boolean handleNativeInvoke(Context context, NativeOperation operation, NativeOperationInvokerListener listener) {
        NativeOperationHandler handler;
        synchronized (this) {
            handler = operation == null ? null : handlers.get(operation.getOperation());
        }
        return handler != null && handler.handle(context, operation, listener);
    }
}
