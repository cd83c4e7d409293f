package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/**
 * Digits-only keyboard: 1-9 in three rows of three, then delete, 0 and done. Only the top bar's
 * digits tab stays. A key's id is its key code from KeyCodeTable.
 */
final class SimpleKeyboardLayout extends KeyboardLayoutBase {
    private static final int COLUMNS = 3;
    /** Design width of a key, in a column 640 / 3 = 213 wide. */
    private static final int KEY_WIDTH = 200;

    private static final int DIGIT_CODE_BASE = 991;

    SimpleKeyboardLayout(Activity activity) {
        super(activity);
    }

    @Override
    int getColumnCount(int row) {
        return COLUMNS;
    }

    @Override
    int getKeyWidth(int row) {
        return KEY_WIDTH;
    }

    /** Sizes the delete icon and the text of the buttons, which the base leaves unset. */
    @Override
    protected void applyScale() {
        super.applyScale();
        this.iconWidth = (int) (KEY_WIDTH * this.scale);
        // The tabs show 5/6 of this size on 1.5 key widths; it is fitted with room to spare.
        this.textSize = fitTextSize(this.keyWidthSmall * 5 / 4, this.topBarHeight / 2, "ABC字母", 1.0f) * 6 / 5;
    }

    @Override
    void buildKeys() {
        RelativeLayout digits = new RelativeLayout(this.activity);
        this.rootLayout.addView(digits, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < 9; i++) {
            place(digits, makeDigitKey((char) ('1' + i), DIGIT_CODE_BASE + 1 + i), i / 3, i % 3);
        }
        place(digits, makeDigitKey('0', DIGIT_CODE_BASE), 3, 1);
        // The base builds delete and done without listeners.
        this.handler.deleteButton.setOnClickListener(this.handler);
        this.handler.doneButton.setOnClickListener(this.handler);
        place(this.rootLayout, this.handler.deleteButton, 3, 0);
        place(this.rootLayout, this.handler.doneButton, 3, 2);
        // The cancel key's picture is a plain placeholder, so the key carries a word.
        Button cancel = (Button) this.rootLayout.findViewById(KeyboardHandler.ID_CANCEL);
        cancel.setText("关闭");
        cancel.setTextSize((this.textSize * 2) / 3);
        cancel.setPadding(0, 0, 0, 0);
        this.handler.letterTabButton.setVisibility(View.GONE);
        this.handler.symbolTabButton.setVisibility(View.GONE);
        this.handler.numberPage = digits;
        this.handler.showPage(digits);
    }

    private KeyTextView makeDigitKey(char ch, int code) {
        KeyTextView key = createCharKey(ch, code, "backgroud_key_num");
        this.handler.setStateBackgrounds(key, "backgroud_key_num", "backgroud_key_num_pressed");
        return key;
    }

    private void place(RelativeLayout parent, View key, int row, int column) {
        int columnWidth = this.keyboardWidth / COLUMNS;
        LayoutParams params = new LayoutParams(columnWidth - 2 * this.paddingLeft, this.keyHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(column * columnWidth + this.paddingLeft,
                this.topBarHeight + 1 + this.verticalGap + row * (this.keyHeight + 2 * this.verticalGap), 0, 0);
        parent.addView(key, params);
    }
}
