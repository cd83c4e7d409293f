package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Base of the themed seek bars: refreshTheme repaints the view with the theme's colours, which
 * each subclass picks in innerRefreshTheme.
 */
public abstract class MXThemeBaseSeekBar extends SeekBar {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThemeDelegate = new ThemeDelegate(context);
    }

    public ThemeDelegate getThemeDelegate() {
        return mThemeDelegate;
    }

    public void refreshTheme(ThemeParams themeParams) {
        innerRefreshTheme(themeParams);
    }

    protected abstract void innerRefreshTheme(ThemeParams themeParams);
}
