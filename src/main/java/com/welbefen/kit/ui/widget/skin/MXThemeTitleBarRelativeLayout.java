/*
 * Fills a title bar's background from the title bar group: white when the saved title bar style is
 * 0, otherwise the skin's theme colour.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;

/**
 * Title bar painted in the theme's title bar colour.
 */
public class MXThemeTitleBarRelativeLayout extends RelativeLayout {

    public MXThemeTitleBarRelativeLayout(Context context, AttributeSet attrs) {
        // 0 means no default style attribute, unlike the button views, which pass the platform's.
        this(context, attrs, 0);
    }

    public MXThemeTitleBarRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeDelegate themeDelegate = new ThemeDelegate(context);
        themeDelegate.setThemeGroup("group-3");
        setBackgroundColor(themeDelegate.getThemeGroupColorInt());
    }
}
