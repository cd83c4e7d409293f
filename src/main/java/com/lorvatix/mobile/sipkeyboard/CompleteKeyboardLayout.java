package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/**
 * Keyboard with three pages: letters (with shift and space), digits and symbols. Every row lies
 * on a grid ten columns wide; delete and done sit at the right of the last row on every page.
 * A key's id is its key code from KeyCodeTable.
 */
final class CompleteKeyboardLayout extends KeyboardLayoutBase {
    private static final int COLUMNS = 10;
    /** Design width of a one-column key, in a column 640 / 10 = 64 wide. */
    private static final int KEY_WIDTH = 56;

    private static final int DIGIT_CODE_BASE = 991;
    private static final int QWERTY_CODE_BASE = 1001;
    private static final int ASDF_CODE_BASE = 1011;
    private static final int ZXCV_CODE_BASE = 1020;
    private static final int[] SYMBOL_ROW_CODE_BASES = new int[]{1027, 1036, 1045, 1054};

    CompleteKeyboardLayout(Activity activity) {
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
        this.iconWidth = (int) (KEY_WIDTH * 1.5f * this.scale);
        // The tabs show 5/6 of this size on 1.5 key widths; it is fitted with room to spare.
        this.textSize = fitTextSize(this.keyWidthSmall * 5 / 4, this.topBarHeight / 2, "ABC字母", 1.0f) * 6 / 5;
    }

    @Override
    void buildKeys() {
        RelativeLayout letters = addPage();
        addCharRow(letters, KeyCodeTable.QWERTY_ROW_CHARS, QWERTY_CODE_BASE, 0, 0f, true);
        addCharRow(letters, KeyCodeTable.ASDF_ROW_CHARS, ASDF_CODE_BASE, 1, 0.5f, true);
        addCharRow(letters, KeyCodeTable.ZXCV_ROW_CHARS, ZXCV_CODE_BASE, 2, 1.5f, true);
        Button shift = makeButton(KeyboardHandler.ID_SHIFT, "大写");
        this.handler.shiftButton = shift;
        place(letters, shift, 3, 0f, 1.5f);
        place(letters, makeButton(KeyboardHandler.ID_SPACE, "空格"), 3, 1.5f, 5.5f);

        // Digits 1-9 in three rows of three, 0 below the middle one.
        RelativeLayout digits = addPage();
        for (int i = 0; i < 9; i++) {
            KeyTextView key = makeCharKey((char) ('1' + i), DIGIT_CODE_BASE + 1 + i, "backgroud_key_num", "backgroud_key_num_pressed");
            place(digits, key, i / 3, 0.5f + (i % 3) * 3, 3f);
        }
        place(digits, makeCharKey('0', DIGIT_CODE_BASE, "backgroud_key_num", "backgroud_key_num_pressed"), 3, 3.5f, 3f);

        RelativeLayout symbols = addPage();
        char[][] symbolRows = new char[][]{KeyCodeTable.SYMBOL_ROW_CHARS_1, KeyCodeTable.SYMBOL_ROW_CHARS_2,
                KeyCodeTable.SYMBOL_ROW_CHARS_3, KeyCodeTable.SYMBOL_ROW_CHARS_4};
        for (int row = 0; row < symbolRows.length; row++) {
            addCharRow(symbols, symbolRows[row], SYMBOL_ROW_CODE_BASES[row], row, 0.5f, false);
        }

        // The base builds delete and done without listeners.
        this.handler.deleteButton.setOnClickListener(this.handler);
        this.handler.doneButton.setOnClickListener(this.handler);
        place(this.rootLayout, this.handler.deleteButton, 3, 7f, 1.5f);
        place(this.rootLayout, this.handler.doneButton, 3, 8.5f, 1.5f);
        // The cancel key's picture is a plain placeholder, so the key carries a word.
        Button cancel = (Button) this.rootLayout.findViewById(KeyboardHandler.ID_CANCEL);
        cancel.setText("关闭");
        cancel.setTextSize((this.textSize * 2) / 3);
        cancel.setPadding(0, 0, 0, 0);
        this.handler.letterPage = letters;
        this.handler.numberPage = digits;
        this.handler.symbolPage = symbols;
        this.handler.showPage(letters);
    }

    private RelativeLayout addPage() {
        RelativeLayout page = new RelativeLayout(this.activity);
        this.rootLayout.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return page;
    }

    private void addCharRow(RelativeLayout page, char[] chars, int codeBase, int row, float startColumn, boolean letters) {
        for (int i = 0; i < chars.length; i++) {
            KeyTextView key;
            if (letters) {
                key = makeCharKey(chars[i], codeBase + i, "backgroud_key_letter", "backgroud_key_letter_pressed");
                this.handler.letterKeys.add(key);
            } else {
                key = makeCharKey(chars[i], codeBase + i, "backgroud_key_symbol", "backgroud_key_letter_pressed");
            }
            place(page, key, row, startColumn + i, 1f);
        }
    }

    private KeyTextView makeCharKey(char ch, int code, String backgroundName, String pressedName) {
        KeyTextView key = createCharKey(ch, code, backgroundName);
        this.handler.setStateBackgrounds(key, backgroundName, pressedName);
        return key;
    }

    private Button makeButton(int id, String text) {
        Button button = new Button(this.activity);
        button.setId(id);
        button.setText(text);
        button.setTextSize((float) this.textSize);
        button.setTextColor(-16777216);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(this.handler);
        this.handler.setStateBackgrounds(button, "backgroud_key_space", "backgroud_key_space_pressed");
        return button;
    }

    /** Puts a key columns wide at startColumn of row, keeping paddingLeft free on both sides. */
    private void place(RelativeLayout parent, View key, int row, float startColumn, float columns) {
        float columnWidth = ((float) this.keyboardWidth) / COLUMNS;
        LayoutParams params = new LayoutParams((int) (columns * columnWidth) - 2 * this.paddingLeft, this.keyHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins((int) (startColumn * columnWidth) + this.paddingLeft,
                this.topBarHeight + 1 + this.verticalGap + row * (this.keyHeight + 2 * this.verticalGap), 0, 0);
        parent.addView(key, params);
    }
}
