package com.welbefen.kit.utils;

import android.content.Context;

import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * The theme's colours for views that paint themselves.
 */
public class ThemeUtils {

    /** The colour of a theme group ("group-1" title text and icons, "group-3" title bar, see ThemeParams). */
    public static int getThemeGroupColorInteger(Context context, String themeGroup) {
        return ThemeParams.getInstance(context).getThemeGroupColorInt(themeGroup);
    }
}
