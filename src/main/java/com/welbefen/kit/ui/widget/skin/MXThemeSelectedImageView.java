/*
 * An image view that shows one of two caller-supplied drawables, depending on whether it is
 * selected. Once both are set, each theme refresh tints the normal one with a tab-text resource
 * colour and the selected one with a theme colour. A remote theme uses the theme group colour, and
 * otherwise the saved theme colour is used. Until both drawables are given, a refresh changes
 * nothing.
 */
package com.welbefen.kit.ui.widget.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 更新有选中状态的图片。
 */

public class MXThemeSelectedImageView extends MXThemeBaseImageView {

    /** 正常状态背景图标 */
    private Drawable mNormalDrawable;
    /** 选中状态背景图标 */
    private Drawable mSelectedDrawable;

    public MXThemeSelectedImageView(Context context) {
        this(context, null);
    }

    public MXThemeSelectedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * The theme is applied at construction, but it has no visible effect until
     * setBackground(normal, selected) supplies both drawables.
     */
    public MXThemeSelectedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    /**
     * Stores both drawables and refreshes right away. Both must be non-null for anything to show,
     * and the result is set as the image content, not the view background.
     */
    public void setBackground(Drawable normalDrawable, Drawable selectedDrawable) {
        mNormalDrawable = normalDrawable;
        mSelectedDrawable = selectedDrawable;
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @SuppressWarnings("deprecation")
    private StateListDrawable getSelectedDrawable(@ColorInt int color) {
        Drawable normalDrawable = getBackground();
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (normalDrawable != null) {
            normalDrawable.setColorFilter(Color.parseColor("#A1A5AD"), PorterDuff.Mode.SRC_IN);
            normalDrawable.mutate();
            Drawable selectedDrawable = new BitmapDrawable();
            Drawable.ConstantState constantState = normalDrawable.getConstantState();
            if (null != constantState) {
                selectedDrawable = constantState.newDrawable();
            }
            selectedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            stateListDrawable.addState(new int[]{}, normalDrawable);
        }
        return stateListDrawable;
    }

    @SuppressLint("NewApi")
    private void setBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_selected}, mSelectedDrawable);
        stateListDrawable.addState(new int[] {}, mNormalDrawable);
        this.setImageDrawable(stateListDrawable);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");

        // If either drawable is missing, nothing is tinted or replaced.
        if (null != mNormalDrawable && null != mSelectedDrawable) {
            // Filters go straight onto the caller's drawable objects, without mutate() or copying.
            mNormalDrawable.setColorFilter(getContext().getResources().getColor(R.color.mx_tab_text_normal), PorterDuff.Mode.SRC_IN);
            if(themeParams.getIsRemoteTheme()){
                mSelectedDrawable.setColorFilter(themeDelegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
            }else {
                mSelectedDrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
            }
            setBackground();
        }
    }
}
