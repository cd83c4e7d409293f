package com.welbefen.kit.internal.common.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colours that web pages ask for, as hex strings without '#': "AARRGGBB".
 */
public class StyleUtil {

    public static int argbFromString(String color) {
        return (int) Long.parseLong(color, 16);
    }

    /** A header button's background in the page's colour, a little darker while pressed. */
    public static Drawable getCustomHeaderDrawable(String color) {
        int normal = argbFromString(color);
        float[] hsv = new float[3];
        Color.colorToHSV(normal, hsv);
        hsv[2] *= 0.8f;
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.HSVToColor(Color.alpha(normal), hsv)));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }
}
