package com.welbefen.kit.internal.common.util;

import android.content.Context;

/**
 * Screen measures.
 */
public class WindowUtils {

    /** The pixels of dp density-independent pixels on this screen, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
