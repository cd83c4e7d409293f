package com.welbefen.kit.ui;

import android.content.Context;

/**
 * The system status bar as the kit's screens see it.
 */
public class MXStatusBarUtils {

    /** The status bar's height in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
