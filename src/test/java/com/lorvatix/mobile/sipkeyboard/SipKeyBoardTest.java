/*
 * Shows SipKeyBoard over a BaseActivity whose only content is a focused EditText. The keys are
 * found and clicked by view id. The field's text is then checked after letters, shift, the digit
 * and symbol pages, delete and done.
 */
package com.lorvatix.mobile.sipkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welbefen.kit.internal.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics: the keyboard sizes its text by measuring it, which Robolectric's legacy Paint can't. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SipKeyBoardTest {

    /**
     * Keys are looked up in the whole activity, since the keyboard's key views are found there by
     * id.
     */
    private static void click(BaseActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void theKeyboardSwitchesPagesAndTypesIntoTheFocusedField() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        // The field is laid out and focused before the keyboard is created, because the keyboard
        // types into whichever field has focus.
        shadowOf(Looper.getMainLooper()).idle();
        field.requestFocus();
        SipKeyBoard keyBoard = new SipKeyBoard(activity, SipKeyBoard.SIPKeyboardType.COMPLETE_KEYBOARD);
        keyBoard.show();
        // Idling attaches and lays out the keyboard, so that isShown reflects what is really
        // visible.
        shadowOf(Looper.getMainLooper()).idle();

        // Letters first: q (1001), shift, Q.
        View q = activity.findViewById(1001);
        assertTrue(q.isShown());
        click(activity, 1001);
        // Shift changes only the next letter, which is why the expected text starts "qQ".
        click(activity, KeyboardHandler.ID_SHIFT);
        click(activity, 1001);
        // The digits tab: 7 (998); the symbols tab: @ (1028).
        click(activity, KeyboardHandler.ID_NUMBER_TAB);
        // Switching to the digit page must hide the letter page, not stack the pages.
        assertFalse(q.isShown());
        assertTrue(activity.findViewById(998).isShown());
        click(activity, 998);
        click(activity, KeyboardHandler.ID_SYMBOL_TAB);
        click(activity, 1028);
        assertEquals("qQ7@", field.getText().toString());

        // Delete removes only the last character, "@".
        click(activity, KeyboardHandler.ID_DELETE);
        assertEquals("qQ7", field.getText().toString());
        click(activity, KeyboardHandler.ID_DONE);
        // Done must close the keyboard as well as stop typing.
        assertFalse(keyBoard.isShowing());
    }
}
