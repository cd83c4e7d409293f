package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;

/**
 * A themed view's link to the theme: the colour group the view belongs to and that group's colour.
 */
public class ThemeDelegate {

    private Context mContext;
    private String mThemeGroup;

    public ThemeDelegate(Context context) {
        mContext = context;
    }

    public void setThemeGroup(String themeGroup) {
        mThemeGroup = themeGroup;
    }

    public int getThemeGroupColorInt() {
        return ThemeParams.getInstance(mContext).getThemeGroupColorInt(mThemeGroup);
    }
}
