package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.graphics.Color;

import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

/**
 * The theme the kit's views paint themselves with. Views belong to colour groups: "group-1" is
 * text and icons on the title bar, "group-3" the title and status bars, every other group (such
 * as "group-4") the accent of controls.
 */
public class ThemeParams {

    private static final String GROUP_TITLE_TEXT = "group-1";
    private static final String GROUP_TITLE_BAR = "group-3";

    private static ThemeParams sInstance;

    private Context mContext;

    private ThemeParams(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ThemeParams getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThemeParams(context);
        }
        return sInstance;
    }

    /**
     * True when a theme sent by the server applies. The app gets no theme from its server, so the
     * local skin (MXThemeSkinPreferenceUtil) always applies.
     */
    public boolean getIsRemoteTheme() {
        return false;
    }

    /** The colour of a group in the local skin; the classic title bar is white with dark text. */
    public int getThemeGroupColorInt(String themeGroup) {
        int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(mContext);
        boolean classicTitleBar = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(mContext) == 0;
        if (GROUP_TITLE_BAR.equals(themeGroup)) {
            return classicTitleBar ? Color.WHITE : themeColor;
        }
        if (GROUP_TITLE_TEXT.equals(themeGroup)) {
            return classicTitleBar ? Color.BLACK : Color.WHITE;
        }
        return themeColor;
    }
}
