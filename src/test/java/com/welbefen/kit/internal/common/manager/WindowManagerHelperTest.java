/*
 * Checks that WindowManagerHelper adds a floating view to an activity's window and takes it away
 * again. checkExistConference reports whether such a view is present. The helper's window manager
 * is taken from the activity before any view is added, and the main looper is drained after each
 * change so that attaching and detaching take effect.
 */
package com.welbefen.kit.internal.common.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbefen.kit.internal.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowManagerHelperTest {

    @Test
    public void aFloatingViewShowsUntilItIsRemoved() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        WindowManagerHelper helper = WindowManagerHelper.getInstance();
        // The helper gets its window manager from this activity. windowManagerAddView and
        // removeView use it, so this call comes first.
        helper.getWindowManager(activity);
        WindowManager.LayoutParams params = helper.createView(activity, 120, 90);
        TextView floating = new TextView(activity);
        floating.setText("会议中");

        helper.windowManagerAddView(floating, params);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(floating.isAttachedToWindow());
        // checkExistConference is true while a floating view is attached and false once it has
        // been removed.
        assertTrue(helper.checkExistConference());

        helper.removeView(floating);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(floating.isAttachedToWindow());
        assertFalse(helper.checkExistConference());
    }
}
