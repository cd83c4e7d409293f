package com.welbefen.kit;

import android.content.Context;

/**
 * The application context, for the kit's parts that are not handed one.
 */
public class ContextProvider {
    private static Context context;

    public static void init(Context context) {
        ContextProvider.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
