/*
 * An image view whose background switches between pressed, selected and normal looks, all built
 * from one drawable resource. setupThemeStateDrawables loads three mutated instances of that
 * resource and triggers a refresh. The refresh tints the pressed and selected copies with a white
 * resource colour and the normal copy with a theme colour. Before setup has been called, a refresh
 * leaves the background alone.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 按下高亮、选中、正常默认三种状态的主题切换图标
 * <p/>
 */

public class MXThemeSelectedPressedBgStateImageView extends MXThemeBaseImageView {

    /**
     * Three separate instances, so each can carry its own colour filter.
     */
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private Drawable selectedDrawable;

    public MXThemeSelectedPressedBgStateImageView(Context context) {
        this(context, null);
    }

    public MXThemeSelectedPressedBgStateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MXThemeSelectedPressedBgStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @SuppressWarnings("deprecation")
    private StateListDrawable getBackgroundStateListDrawable(@ColorInt int normalColorInt,
                                                             @ColorInt int pressedColorInt,
                                                             @ColorInt int selectedColorInt) {
        Drawable normalDrawable = getBackground();
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (normalDrawable != null) {
            normalDrawable.mutate();
            Drawable.ConstantState constantState = normalDrawable.getConstantState();
            if (null != constantState) {
                Drawable normalOutDrawable = constantState.newDrawable().mutate();
                normalOutDrawable.setColorFilter(normalColorInt, PorterDuff.Mode.SRC_IN);

                Drawable pressedOutDrawable = constantState.newDrawable().mutate();
                pressedOutDrawable.setColorFilter(pressedColorInt, PorterDuff.Mode.SRC_IN);

                Drawable selectedOutDrawable = constantState.newDrawable().mutate();
                selectedOutDrawable.setColorFilter(selectedColorInt, PorterDuff.Mode.SRC_IN);

                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedOutDrawable);
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedOutDrawable);
                stateListDrawable.addState(new int[]{}, normalOutDrawable);
            }
        }
        return stateListDrawable;
    }

    /**
     * 根据传入的样式资源ID获取Drawable对象，并给相应的Drawable赋值。
     *
     * @param drawableResId 主题样式DrawableId
     */
    public void setupThemeStateDrawables(@DrawableRes int drawableResId) {
        // Each getDrawable result is mutated, so a filter set on one instance does not reach the
        // other two through shared drawable state.
        normalDrawable = ContextCompat.getDrawable(getContext(), drawableResId);
        // A null result leaves that field empty, and the refresh then builds no background at all.
        if (null != normalDrawable) {
            normalDrawable.mutate();
        }
        pressedDrawable = ContextCompat.getDrawable(getContext(), drawableResId);
        if (null != pressedDrawable) {
            pressedDrawable.mutate();
        }
        selectedDrawable = ContextCompat.getDrawable(getContext(), drawableResId);
        if (null != selectedDrawable) {
            selectedDrawable.mutate();
        }
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");

        StateListDrawable drawable = null;
        //1.状态切换背景颜色
        if (null != pressedDrawable && null != selectedDrawable && null != normalDrawable) {
            drawable = new StateListDrawable();
            pressedDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_white), PorterDuff.Mode.SRC_IN);
            // Pressed is added before selected, so a view that is both pressed and selected shows
            // the pressed look. The empty state goes last as the fallback.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

            selectedDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_white), PorterDuff.Mode.SRC_IN);
            drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            //判断传统主题和如意主题的默认色
            if (themeParams.getIsRemoteTheme()
                    || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {
                // A remote theme or a non-zero title bar style tints the normal state with the
                // theme group colour; otherwise the default theme colour resource is used.
                normalDrawable.setColorFilter(themeDelegate.getThemeGroupColorInt(), PorterDuff.Mode.SRC_IN);
            } else {
                normalDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.mx_default_theme_color), PorterDuff.Mode.SRC_IN);
            }
            drawable.addState(new int[]{}, normalDrawable);
        }
        //2.设置背景颜色
        if (null != drawable) {
            // Each refresh replaces the background with a newly built StateListDrawable that
            // reuses the same three instances.
            setBackground(drawable);
        }

    }
}
