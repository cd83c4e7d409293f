package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Base of the themed edit texts: refreshTheme repaints the view with the theme's colours, which
 * each subclass picks in innerRefreshTheme.
 */
public abstract class MXThemeBaseEditText extends EditText {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
