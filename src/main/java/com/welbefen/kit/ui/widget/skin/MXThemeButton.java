/*
 * Colours a platform button's text with the accent of the local skin, read through a ThemeDelegate
 * in the accent group.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;

/**
 * Button whose text takes the theme's accent colour.
 */
public class MXThemeButton extends Button {

    public MXThemeButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public MXThemeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeDelegate themeDelegate = new ThemeDelegate(context);
        themeDelegate.setThemeGroup("group-4");
        // The colour is read once here, so a later skin change does not reach this button until it
        // is built again.
        setTextColor(themeDelegate.getThemeGroupColorInt());
    }
}
