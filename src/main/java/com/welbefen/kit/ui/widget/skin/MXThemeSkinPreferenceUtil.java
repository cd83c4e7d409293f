package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.welbefen.kit.R;

/**
 * The skin the user chose, kept in the preferences: the theme colour and the title bar style.
 * With nothing saved, the kit's default colour and the classic (white) title bar apply.
 */
public class MXThemeSkinPreferenceUtil {

    private static final String PREFERENCE_NAME = "mx_theme_skin";
    private static final String KEY_THEME_COLOR = "theme_color";
    private static final String KEY_THEME_TITLEBAR_STYLE = "theme_titlebar_style";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** The theme colour as a colour string such as "#4CA4FF". */
    public static String getCurrentThemeColor(Context context) {
        int defaultColor = context.getResources().getColor(R.color.mx_default_theme_color);
        String defaultString = String.format("#%06X", 0xFFFFFF & defaultColor);
        return getPreferences(context).getString(KEY_THEME_COLOR, defaultString);
    }

    public static int getThemeColor(Context context) {
        return Color.parseColor(getCurrentThemeColor(context));
    }

    /** 0 is the classic white title bar; any other style colours the title bar with the theme. */
    public static int getThemeTitlebarStyle(Context context) {
        return getPreferences(context).getInt(KEY_THEME_TITLEBAR_STYLE, 0);
    }
}
