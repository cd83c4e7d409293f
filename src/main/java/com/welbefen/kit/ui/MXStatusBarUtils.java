package com.welbefen.kit.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * The system status bar as the kit's screens see it.
 */
public class MXStatusBarUtils {

    /** The status bar's height in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Dark status bar icons over a light bar when lightBar is true, light icons otherwise (the
     * system lets apps choose from Android 6 on).
     */
    public static void setStatusBarMode(Activity activity, boolean lightBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
