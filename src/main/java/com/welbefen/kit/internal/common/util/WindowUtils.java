package com.welbefen.kit.internal.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for the kit's windows and views.
 */
public class WindowUtils {

    /** Pixels for dpValue density-independent pixels on this screen, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float density = getDisplayMetrics(context).density;
        return (int) (dpValue * density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
