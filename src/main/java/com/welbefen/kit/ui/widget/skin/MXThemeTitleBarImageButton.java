/*
 * Tints a title bar icon through the title text group, which ThemeParams turns into black on the
 * classic title bar and white on a coloured one.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;

/**
 * Title bar button whose icon takes the colour of the title bar's text and icons.
 */
public class MXThemeTitleBarImageButton extends ImageButton {

    public MXThemeTitleBarImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public MXThemeTitleBarImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeDelegate themeDelegate = new ThemeDelegate(context);
        themeDelegate.setThemeGroup("group-1");
        // SRC_IN keeps the icon's shape and alpha but replaces all its colours with this one,
        // which is read only at construction.
        setColorFilter(themeDelegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
    }
}
