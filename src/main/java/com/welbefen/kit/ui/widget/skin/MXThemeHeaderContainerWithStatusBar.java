/*
 * A vertical container that inserts, as its first child, an empty view as tall as the status bar
 * and paints it in the status bar colour. That colour comes from the mxStatusBarColor attribute or
 * a setter, and otherwise from the theme group colour. Each time it is applied, the status bar
 * mode is switched: light only for opaque white, dark for anything else. The constructor reads the
 * attribute and adds the placeholder before refreshing the theme, because the refresh reads both.
 */
package com.welbefen.kit.ui.widget.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseLinearLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeHeaderContainerWithStatusBar extends MXThemeBaseLinearLayout {

    /**
     * White doubles as "not set": the theme colour wins unless this differs from white, so an
     * explicitly chosen white cannot override the theme.
     */
    @ColorInt
    private int mStatusBarColor = Color.WHITE;

    private View mPlaceHolderView;

    /**
     * Kept in lower case to match the lower-cased output of colorIntToColorString.
     */
    private static final String WHITE_COLOR = "#ffffffff";

    public MXThemeHeaderContainerWithStatusBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStatusBarColor(attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        // Must run before refreshTheme, which paints mPlaceHolderView.
        setupStatusBarPlaceHolderView();
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    public MXThemeHeaderContainerWithStatusBar(Context context) {
        this(context, null);
    }

    public MXThemeHeaderContainerWithStatusBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initStatusBarColor(@Nullable AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MXThemeHeaderContainerWithStatusBar);
            // A missing attribute yields white, which leaves the theme colour in charge.
            mStatusBarColor = typedArray.getColor(R.styleable.MXThemeHeaderContainerWithStatusBar_mxStatusBarColor, Color.WHITE);
            typedArray.recycle();
        }
    }

    /**
     * 设置状态栏占位View
     */
    private void setupStatusBarPlaceHolderView() {
        mPlaceHolderView = new View(getContext());
        int statusBarHeight = MXStatusBarUtils.getStatusBarHeight(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        mPlaceHolderView.setLayoutParams(layoutParams);
        // Index 0 places the placeholder above all inflated children. Those are added after the
        // constructor, so they follow it.
        this.addView(mPlaceHolderView, 0);
    }

    /**
     * 更新状态栏颜色
     *
     * @param color 颜色
     */
    public void setStatusBarColorInt(@ColorInt int color) {
        mStatusBarColor = color;
        // Relies on child 0 being the placeholder, which holds unless another view is later
        // inserted at index 0.
        getChildAt(0).setBackgroundColor(color);
        setStatusBarMode(color);
    }

    /**
     * 更新状态栏颜色
     *
     * @param colorRes 颜色
     */
    public void setStatusBarColorRes(@ColorRes int colorRes) {
        setStatusBarColorInt(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * 将Android中的颜色值转换为#AARRGGBB格式的颜色字符串
     */
    private String colorIntToColorString(@ColorInt int colorInt) {
        // %08X prints the int as unsigned eight-digit hex; for example opaque white 0xFFFFFFFF
        // becomes "#FFFFFFFF".
        return String.format("#%08X", colorInt);
    }

    /**
     * 根据状态栏颜色设置状态栏模式，白色时使用浅色模式。
     */
    private void setStatusBarMode(@ColorInt int statusBarColor) {
        String colorString = colorIntToColorString(statusBarColor);
        // Lower-cased to compare with WHITE_COLOR. Only opaque white matches, so 0x00FFFFFF gives
        // "#00ffffff" and takes the dark path.
        colorString = colorString.toLowerCase();
        // Requires the view's context to be an Activity, or the cast throws.
        Activity activity = (Activity) (this.getContext());
        // For a child activity the mode is set on its parent instead.
        if (activity.getParent() != null) {
            activity = activity.getParent();
        }
        if (TextUtils.equals(WHITE_COLOR, colorString)) {
            MXStatusBarUtils.setStatusBarMode(activity, true);
        } else {
            MXStatusBarUtils.setStatusBarMode(activity, false);
        }
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-3");
        int color = themeDelegate.getThemeGroupColorInt();
        //如果布局属性或代码中指定的颜色不为默认值白色，则忽略主题中定义的颜色值
        if (mStatusBarColor != Color.WHITE) {
            color = mStatusBarColor;
        }
        mPlaceHolderView.setBackgroundColor(color);
        //设置状态栏模式
        setStatusBarMode(color);
    }
}
