/*
 * Builds six one-character number boxes in a centered horizontal row and watches each box's text.
 * Typing a digit moves focus to the next box, then the text of all boxes is joined; once the
 * joined string has six characters, the listener set with setOnCompleteListener gets it. Emptying
 * a box does nothing. clearInputString empties the boxes from last to first, then focuses the
 * first.
 */
package com.welbefen.client.regist.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garvanix.office.R;

/**
 * A row of one-digit boxes for an SMS code. Typing a digit moves on to the next box; when every
 * box holds a digit, the listener gets the whole code.
 */
public class VerificationCodeInput extends LinearLayout {
    /** The number of digits in a code. */
    private static final int BOX_COUNT = 6;

    public interface Listener {
        void onComplete(String content);
    }

    private Listener listener;

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Box size and margins are dp values turned into pixels: on a screen of density 2, each
        // box is 88 px square with 8 px on each side.
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < BOX_COUNT; i++) {
            EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The length filter keeps each box to one character, so the joined code reaches six
            // characters only when every box is filled.
            box.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
            box.setBackgroundResource(R.drawable.regist_code_box_bg);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(box, params);
            final int index = i;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An emptied box, from a deletion or from clearInputString, neither moves
                    // focus nor reports a code.
                    if (s.length() == 0) {
                        return;
                    }
                    // The last box (index 5) has no next box, so focus stays there.
                    if (index + 1 < BOX_COUNT) {
                        getChildAt(index + 1).requestFocus();
                    }
                    String code = getInputString();
                    // The check runs after a change to any box, not only the last. Filling a gap
                    // in the middle can therefore complete the code. With no listener set, nothing
                    // is reported.
                    if (code.length() == BOX_COUNT && listener != null) {
                        listener.onComplete(code);
                    }
                }
            });
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    /** The digits typed so far, in order. */
    public String getInputString() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            code.append(((EditText) getChildAt(i)).getText());
        }
        return code.toString();
    }

    /** Empties every box and puts the cursor in the first. */
    public void clearInputString() {
        // Each setText("") also fires that box's watcher, which returns early because the text is
        // empty.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            ((EditText) getChildAt(i)).setText("");
        }
        getChildAt(0).requestFocus();
    }
}
