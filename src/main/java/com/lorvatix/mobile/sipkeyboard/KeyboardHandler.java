/*
 * Turns taps on keyboard views into edits of whichever EditText holds the window's focus, so one
 * handler serves any field on the screen. A layout creates the buttons and pages, stores them in
 * this handler's fields and letterKeys, and then calls showPage. onClick checks a view's type
 * before its id. The shift state lives only here and is pushed to each registered letter key and
 * to the shift button's label.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles every key of a keyboard: a character key types its character into the focused text
 * field, the top bar's tabs switch pages, and the delete, shift, space, done and cancel keys do
 * their part. Also loads the keyboard's pictures, kept as /picture/NAME.png on the class path.
 */
final class KeyboardHandler implements View.OnClickListener {
    /**
     * View ids the layouts give their buttons; onClick's switch matches them, and an unknown id
     * does nothing.
     */
    static final int ID_DELETE = 101;
    static final int ID_DONE = 102;
    static final int ID_CANCEL = 103;
    static final int ID_SHIFT = 104;
    static final int ID_SPACE = 105;
    static final int ID_LETTER_TAB = 108;
    static final int ID_NUMBER_TAB = 109;
    static final int ID_SYMBOL_TAB = 110;

    private static final String PICTURE_DIR = "/picture/";
    private static final String PNG_EXTENSION = ".png";

    Button letterTabButton;
    Button numberTabButton;
    Button symbolTabButton;
    ImageButton deleteButton;
    Button doneButton;
    Button shiftButton;
    /** The pages a layout built; a layout without a page leaves it null. */
    View letterPage;
    View numberPage;
    View symbolPage;
    /** Keys whose character follows the shift key. */
    final List<KeyTextView> letterKeys = new ArrayList<KeyTextView>();

    private boolean uppercase = false;
    private Activity activity;
    private SipKeyBoard keyBoard;

    KeyboardHandler(Activity activity, SipKeyBoard keyBoard) {
        this.activity = activity;
        this.keyBoard = keyBoard;
    }

    static Bitmap loadBitmap(String name) {
        // The leading slash makes the path start at the class path root; a missing picture yields
        // null, so getDrawable also yields null.
        InputStream in = KeyboardHandler.class.getResourceAsStream(PICTURE_DIR + name + PNG_EXTENSION);
        if (in == null) {
            return null;
        }
        // The finally block closes the stream even when decoding throws.
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    Drawable getDrawable(String name) {
        Bitmap bitmap = loadBitmap(name);
        return bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap);
    }

    /** Shows pressedName while the view is pressed and normalName (none if null) otherwise. */
    void setStateBackgrounds(View view, String normalName, String pressedName) {
        StateListDrawable states = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first state that
        // matches, and the empty set added next matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, getDrawable(pressedName));
        if (normalName != null) {
            states.addState(new int[]{}, getDrawable(normalName));
        }
        view.setBackgroundDrawable(states);
    }

    void showPage(View page) {
        // A null page is skipped, and passing null hides every page that was built; e.g.
        // showPage(numberPage) shows the digits and hides the letters and symbols.
        View[] pages = new View[]{letterPage, numberPage, symbolPage};
        for (View each : pages) {
            if (each != null) {
                each.setVisibility(each == page ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Character keys carry key codes as ids, so they are handled by type before the id switch,
        // and they type their current text, which follows shift.
        if (v instanceof KeyTextView) {
            type(((KeyTextView) v).getText());
            return;
        }
        switch (v.getId()) {
            case ID_DELETE:
                deleteBeforeCursor();
                break;
            case ID_SPACE:
                type(" ");
                break;
            case ID_SHIFT:
                setUppercase(!uppercase);
                break;
            case ID_LETTER_TAB:
                showPage(letterPage);
                break;
            case ID_NUMBER_TAB:
                showPage(numberPage);
                break;
            case ID_SYMBOL_TAB:
                showPage(symbolPage);
                break;
            case ID_DONE:
            case ID_CANCEL:
                keyBoard.hide();
                break;
            default:
                break;
        }
    }

    private EditText focusedField() {
        View focus = activity.getWindow().getCurrentFocus();
        return focus instanceof EditText ? (EditText) focus : null;
    }

    /** Replaces the field's selection (or inserts at its cursor) with text. */
    private void type(String text) {
        EditText field = focusedField();
        if (field == null) {
            return;
        }
        Editable editable = field.getText();
        // A field with no selection reports -1, which is clamped to 0 so the text goes in at the
        // start; min and max cover a selection made backwards, e.g. start 5, end 2 becomes
        // replace(2, 5).
        int start = Math.max(field.getSelectionStart(), 0);
        int end = Math.max(field.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    /** Removes the selection, or else the character before the cursor. */
    private void deleteBeforeCursor() {
        EditText field = focusedField();
        if (field == null) {
            return;
        }
        Editable editable = field.getText();
        int start = Math.max(field.getSelectionStart(), 0);
        int end = Math.max(field.getSelectionEnd(), 0);
        // With the cursor at 0 and nothing selected, nothing is deleted.
        if (start != end) {
            editable.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            editable.delete(start - 1, start);
        }
    }

    private void setUppercase(boolean upper) {
        uppercase = upper;
        for (KeyTextView key : letterKeys) {
            key.setUppercase(upper);
            // The shown text is recased together with the key's own flag, so a later tap types the
            // matching case.
            key.setText(upper ? key.getText().toUpperCase() : key.getText().toLowerCase());
        }
        if (shiftButton != null) {
            // The label names the case that the next shift tap switches to.
            shiftButton.setText(upper ? "小写" : "大写");
        }
    }
}
