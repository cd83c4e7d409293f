/*
 * Checks the themed widgets in a bare BaseActivity, with no server. The clear field shows its
 * right-hand icon only while it holds text, and a tap at its right end empties the field. The
 * selected image views change their current drawable when they are selected. Both tests place
 * their views through show, which lays them out so that sizes and states are real before the
 * checks.
 */
package com.welbefen.kit.ui.widget.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeWidgetsTest {

    /**
     * Stacks the views vertically at full width and makes them the activity's content.
     */
    private static void show(BaseActivity activity, View... views) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        for (View view : views) {
            content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        activity.setContentView(content);
        // Idling lets the layout pass run, so getWidth is no longer 0 when the tap position is
        // computed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theClearButtonShowsWithTextAndClearsIt() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MXThemeClearEditText field = new MXThemeClearEditText(activity);
        show(activity, field);
        field.requestFocus();
        // Index 2 of the compound drawables is the right one, where the clear icon goes.
        assertNull(field.getCompoundDrawables()[2]);

        field.setText("alice");
        assertNotNull(field.getCompoundDrawables()[2]);

        // A tap on the icon at the right end.
        float x = field.getWidth() - field.getPaddingRight() - 2;
        // A down followed by an up at the same point makes a tap. The point is 2 pixels left of
        // the right padding edge and 5 pixels from the top.
        long now = SystemClock.uptimeMillis();
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);
    }

    @Test
    public void theSelectedImageViewsSwitchTheirImageWithTheState() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MXThemeSelectedImageView tab = new MXThemeSelectedImageView(activity);
        // The two drawables have the same color but are separate objects, so assertSame shows
        // which one is current.
        Drawable normal = new ColorDrawable(0xff000000);
        Drawable selected = new ColorDrawable(0xff000000);
        tab.setBackground(normal, selected);
        MXThemeSelectedPressedBgStateImageView icon = new MXThemeSelectedPressedBgStateImageView(activity);
        // The icon builds its state drawables from this one resource.
        icon.setupThemeStateDrawables(R.drawable.icon_login_clear);
        show(activity, tab, icon);

        assertSame(normal, tab.getDrawable().getCurrent());
        // The current background is taken before selecting, to compare with the one taken after.
        Drawable iconNormal = icon.getBackground().getCurrent();
        tab.setSelected(true);
        icon.setSelected(true);
        assertSame(selected, tab.getDrawable().getCurrent());
        Drawable iconSelected = icon.getBackground().getCurrent();
        assertNotSame(iconNormal, iconSelected);
        int white = ContextCompat.getColor(activity, R.color.mx_white);
        // PorterDuffColorFilter equality compares the color and the mode, so this checks a white
        // SRC_IN tint on the selected state.
        assertEquals(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_IN), iconSelected.getColorFilter());
    }
}
