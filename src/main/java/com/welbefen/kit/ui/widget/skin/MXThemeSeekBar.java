/*
 * A themed SeekBar whose refresh tints the progress layer with the theme group colour, but only
 * when a remote theme is active or the saved title bar style is non-zero. The thumb is always
 * tinted with one fixed colour that does not depend on the theme.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseSeekBar;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeSeekBar extends MXThemeBaseSeekBar {

    public MXThemeSeekBar(Context context) {
        this(context, null);
    }

    public MXThemeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public MXThemeSeekBar(Context context, AttributeSet set, int defStyleAttr){
        super(context, set, defStyleAttr);

        // Applies the theme once at construction.
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");

        Log.d("MyTag", "MXThemeSeekBar thumbDrawable0:" + themeParams);

        //设置进度条颜色
        if(themeParams.getIsRemoteTheme() || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0){
            // Outside the remote or non-zero style case, the progress drawable keeps its own
            // colours.
            Drawable currentDrawable = getProgressDrawable();
            // A progress drawable that is not layered is left untinted.
            if (currentDrawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) currentDrawable;
                Log.d("MyTag", "MXThemeSeekBar thumbDrawable2:" + layerDrawable.getNumberOfLayers());
                // Every layer whose id is android.R.id.progress is tinted. Background and
                // secondary-progress layers keep their colours.
                for (int i = layerDrawable.getNumberOfLayers() - 1; i >= 0; i--) {
                    // 设置进度条progressDrawable颜色
                    if (android.R.id.progress == layerDrawable.getId(i)) {
                        Drawable drawable = layerDrawable.getDrawable(i);
                        Log.d("MyTag", "MXThemeSeekBar thumbDrawable3:" + themeParams);
                        drawable.setColorFilter(themeDelegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }

        Drawable thumbDrawable = getThumb();
        if(thumbDrawable != null){
            // mutate() keeps this filter from reaching other thumbs that share the same drawable
            // state; the colour here is fixed rather than taken from themeDelegate.
            thumbDrawable.mutate().setColorFilter(0xff4ca4ff, PorterDuff.Mode.SRC_IN);
            Log.d("MyTag", "MXThemeSeekBar getThumb:" + themeDelegate.getThemeGroupColorInt());
        }
    }
}
