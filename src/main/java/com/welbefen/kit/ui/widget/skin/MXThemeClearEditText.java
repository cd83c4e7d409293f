/*
 * Adds a clear button to a themed text field. The right compound drawable shows only while the
 * field has focus and holds text, and lifting a touch on it empties the text. A caller's focus
 * listener and text watcher are never registered directly: one of each is stored and called from
 * internal wrapper objects, which stay registered. The constructor applies theme colours first,
 * then init picks and sizes the icon and installs the wrappers. Text and cursor take either the
 * saved theme colour or a fixed resource colour, and the cursor is tinted through reflection.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseEditText;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

import java.lang.reflect.Field;

public class MXThemeClearEditText extends MXThemeBaseEditText {
    /**
     * Wrapper focus listener: records the focus state, shows the icon on focus gain only if text
     * exists, always hides it on focus loss, then forwards the event to the caller's listener.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Cached so mTextWatcher can tell whether it may show the icon.
            MXThemeClearEditText.this.hasFocus = hasFocus;
            if (hasFocus) {
                setClearIconVisible(getText().length() > 0);
            } else {
                setClearIconVisible(false);
            }
            if (mSubOnFocusChangeListener != null) {
                mSubOnFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };

    /**
     * Wrapper watcher that forwards all three callbacks to mSubTextWatcher and also keeps the icon
     * in step with the text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mSubTextWatcher != null) {
                mSubTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (mSubTextWatcher != null) {
                mSubTextWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While unfocused the icon stays hidden, so setText("abc") on an unfocused field shows
            // nothing until focus arrives.
            if (hasFocus) {
                setClearIconVisible(s.length() > 0);
            }
            if (mSubTextWatcher != null) {
                mSubTextWatcher.afterTextChanged(s);
            }
        }
    };

    /**
     * Right-hand icon, sized to 20dp square in init and swapped in and out of the right slot.
     */
    private Drawable mClearDrawable;
    private boolean hasFocus;
    /**
     * At most one caller listener is kept; a later setOnFocusChangeListener call overwrites it.
     */
    @Nullable
    private View.OnFocusChangeListener mSubOnFocusChangeListener;
    /**
     * At most one caller watcher is kept; a second addTextChangedListener replaces the first
     * rather than adding another.
     */
    @Nullable
    private TextWatcher mSubTextWatcher;

    /**
     * Theme colours are applied before init sets up the icon and the wrappers.
     */
    public MXThemeClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(getContext()));
        init();
    }

    public MXThemeClearEditText(Context context, AttributeSet attrs) {
        // Falls back to the kit's editTextStyle attribute as the default style.
        this(context, attrs, R.attr.editTextStyle);
    }

    public MXThemeClearEditText(Context context) {
        this(context, null);
    }

    private void init() {
        // Index 2 of getCompoundDrawables is the right slot (left, top, right, bottom), so an icon
        // given in XML is reused; only a missing one falls back to the bundled resource.
        mClearDrawable = this.getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.icon_login_clear);
        }
        // setCompoundDrawables uses the drawable's bounds as they are, so they must be set. For
        // example, 20dp at density 2 gives 40 by 40 pixels.
        int imgSize = WindowUtils.dip2px(getContext(), 20.0F);
        mClearDrawable.setBounds(0, 0, imgSize, imgSize);
        setClearIconVisible(false);

        // Passing null through the overrides registers both wrappers with nothing to forward to.
        // Without these calls the icon would never react to focus or typing.
        setOnFocusChangeListener(null);
        addTextChangedListener(null);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Keeps l only as the forward target and always re-registers the wrapper, so a caller
        // cannot displace it; passing null just stops forwarding.
        this.mSubOnFocusChangeListener = l;
        super.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Replaces any earlier caller watcher.
        this.mSubTextWatcher = watcher;
        // keep a single wrapping watcher registered
        super.removeTextChangedListener(mTextWatcher);
        super.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // Removing the forwarded watcher only clears the reference. The wrapper stays registered,
        // so the icon keeps updating.
        if (watcher != null && watcher == mSubTextWatcher) {
            this.mSubTextWatcher = null;
        } else {
            super.removeTextChangedListener(watcher);
        }
    }

    /**
     * Swaps only the right slot and keeps the left, top and bottom drawables as they are.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        getThemeDelegate().setThemeGroup("group-4");
        // A remote theme uses the saved theme colour for both text and cursor; otherwise both use
        // the common login text colour resource.
        if (themeParams.getIsRemoteTheme()) {
            setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
            setCursorDrawable(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        } else {
            setTextColor(getContext().getResources().getColor(R.color.login_text_common_color));
            setCursorDrawable(getContext().getResources().getColor(R.color.login_text_common_color));
        }
    }

    private void setCursorDrawable(int colorInt) {
        // The cursor is made visible before it is tinted.
        setCursorVisible(true);
        setCursorDrawableColor(this, colorInt);
    }

    /**
     * Reads TextView's private cursor resource id and editor object by reflection, loads that
     * drawable twice, tints both copies with SRC_IN and stores them as the editor's cursor
     * drawables. Any Throwable, including a failed lookup or an id of 0 that getDrawable rejects,
     * is swallowed and the cursor is left unchanged.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Class<?> clazz = editor.getClass();
            Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            // Two separate instances are loaded, so each array slot carries its own filter.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked, and only while the right slot is filled, which means the icon
        // is showing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit zone lies between the left edge of the right padding area and the inner
                // edge of the plain padding. For example, with width 500, paddingRight 10 and
                // totalPaddingRight 60, a hit needs 440 < x < 490.
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // Clearing fires afterTextChanged with length 0, which hides the icon again.
                    this.setText("");
                }
            }
        }
        // The event still goes to the superclass, so focus and cursor handling continue after a
        // clear.
        return super.onTouchEvent(event);
    }
}
