/*
 * Translates the integer key codes used for keyboard keys into the characters they type. Codes
 * fall into contiguous bands: 991–1000 for digits, 1001–1026 for the three letter rows and
 * 1027–1058 for four symbol rows. Each band indexes one of the public char arrays by the code's
 * offset from the band's base. keyCodeToChar tests these bands in order and returns an empty
 * string for any code outside them.
 */
package com.lorvatix.mobile.sipkeyboard;

import java.util.Locale;

final class KeyCodeTable {
    /**
     * Drawable names; several of these strings also appear as literal arguments to getDrawable and
     * setStateBackgrounds in KeyboardLayoutBase, so renaming a resource means changing both
     * places.
     */
    private static String BG_KEY_SYMBOL_NAME= "backgroud_key_symbol";
    private static String BG_KEY_LETTER_NAME = "backgroud_key_letter";
    private static String BG_KEY_LETTER_PRESSED_NAME = "backgroud_key_letter_pressed";
    private static String BG_KEY_NUM_NAME = "backgroud_key_num";
    private static String BG_KEY_NUM_PRESSED_NAME = "backgroud_key_num_pressed";
    private static String BG_KEY_POP_NAME = "backgroud_key_pop";
    private static String BG_KEY_DEL_NAME = "backgroud_key_del";
    private static String BG_KEY_DEL_PRESSED_NAME = "backgroud_key_del_pressed";
    private static String BG_KEY_DEL_SUBNUMBER_NAME = "backgroud_key_del_subnumber";
    private static String BG_KEY_DEL_SUBNUMBER_PRESSED_NAME = "backgroud_key_del_subnumber_pressed";
    private static String BG_KEY_DEL_SYMBOL_NAME = "backgroud_key_del_symbol";
    private static String BG_KEY_DEL_SYMBOL_PRESSED_NAME = "backgroud_key_del_symbol_pressed";
    private static String IMAGE_KEY_DEL_NAME = "image_key_del";
    private static String IMAGE_LOGO_NAME = "image_logo";
    private static String BG_KEY_DONE_NAME = "backgroud_key_done";
    private static String BG_KEY_DONE_PRESSED_NAME = "backgroud_key_done_pressed";
    private static String BG_KEY_DONE_SUBNUMBER_NAME = "backgroud_key_done_subnumber";
    private static String BG_KEY_DONE_SUBNUMBER_PRESSED_NAME = "backgroud_key_done_subnumber_pressed";
    private static String BG_KEY_DONE_SYMBOL_NAME = "backgroud_key_done_symbol";
    private static String BG_KEY_DONE_SYMBOL_PRESSED_NAME = "backgroud_key_done_symbol_pressed";
    private static String BG_KEY_SPACE_NAME = "backgroud_key_space";
    private static String BG_KEY_SPACE_PRESSED_NAME = "backgroud_key_space_pressed";
    private static String IMAGE_SHIFT_FA_NAME = "image_shift_fa";
    private static String IMAGE_SHIFT_SY_NAME = "image_shift_sy";
    private static String PICTURE_DIR = "/picture/";
    private static String PNG_EXTENSION = ".png";
    private static String IMAGE_KEY_CANCEL_NAME = "image_key_cancel";
    private static String IMAGE_KEY_CANCEL_PRESSED_NAME = "image_key_cancel_pressed";
    private static String IMAGE_SHIFT_FN_NAME = "image_shift_fn";
    private static String BG_TOP_BAR_NAME = "backgroud_topBar";
    private static String BG_KEYBOARD_NAME = "backgroud_keyboard";

    /**
     * Key-code bands read by keyCodeToChar: each row's first code maps to index 0 of its char
     * array, so a band must be exactly as long as its array. LETTER_CODE_1..LETTER_CODE_10 cover
     * the ten QWERTY keys, LETTER_CODE_11..LETTER_CODE_19 the nine ASDF keys, and
     * LETTER_CODE_20..CODE_1026 the seven ZXCV keys.
     */
    private static int SPECIAL_CODE_BASE = 990;
    private static int DIGIT_CODE_BASE = 991;
    private static int DIGIT_CODE_LAST = 1000;
    private static int LETTER_CODE_1 = 1001;
    private static int LETTER_CODE_2 = 1002;
    private static int LETTER_CODE_3 = 1003;
    private static int LETTER_CODE_4 = 1004;
    private static int LETTER_CODE_5 = 1005;
    private static int LETTER_CODE_6 = 1006;
    private static int LETTER_CODE_7 = 1007;
    private static int LETTER_CODE_8 = 1008;
    private static int LETTER_CODE_9 = 1009;
    private static int LETTER_CODE_10 = 1010;
    private static int LETTER_CODE_11 = 1011;
    private static int LETTER_CODE_12 = 1012;
    private static int LETTER_CODE_13 = 1013;
    private static int LETTER_CODE_14 = 10014;
    private static int LETTER_CODE_15 = 1015;
    private static int LETTER_CODE_16 = 1016;
    private static int LETTER_CODE_17 = 1017;
    private static int LETTER_CODE_18 = 1018;
    private static int LETTER_CODE_19 = 1019;
    private static int LETTER_CODE_20 = 1020;
    private static int CODE_106 = 106;
    private static int CODE_1021 = 1021;
    private static int CODE_1022 = 1022;
    private static int CODE_1023 = 1023;
    private static int CODE_1024 = 1024;
    private static int CODE_1025 = 1025;
    private static int CODE_1026 = 1026;
    /**
     * Symbol rows start every nine codes (1027, 1036, 1045, 1054), matching the nine characters in
     * each of the first three symbol rows; the fourth row has five.
     */
    private static int SYMBOL_CODE_BASE = 1027;
    private static int SYMBOL_CODE_2 = 1036;
    private static int SYMBOL_CODE_3 = 1045;
    private static int SYMBOL_CODE_4 = 1054;
    private static int CODE_100 = 100;
    private static int CODE_101 = 101;
    private static int CODE_102 = 102;
    private static int CODE_103 = 103;
    private static int CODE_104 = 104;
    private static int CODE_105 = 105;
    private static int CODE_106_ALT = 106;
    private static int CODE_107 = 107;
    private static int CODE_108 = 108;
    private static int CODE_109 = 109;
    private static int CODE_110 = 110;
    private static int CODE_111 = 111;
    private static int CODE_112 = 112;
    private static int CODE_113 = 113;
    private static int CODE_114 = 114;

    /**
     * Rows are indexed by keyCode minus the row's base, so reordering or resizing an array changes
     * the character for every code in that band.
     */
    public static final char[] QWERTY_ROW_CHARS = new char[]{'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'};
    public static final char[] ASDF_ROW_CHARS = new char[]{'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'};
    public static final char[] ZXCV_ROW_CHARS = new char[]{'z', 'x', 'c', 'v', 'b', 'n', 'm'};
    public static final char[] SYMBOL_ROW_CHARS_1 = new char[]{'!', '@', '#', '$', '%', '^', '&', '(', ')'};
    public static final char[] SYMBOL_ROW_CHARS_2 = new char[]{'-', '_', '+', '{', '}', '[', ']', '<', '>'};
    public static final char[] SYMBOL_ROW_CHARS_3 = new char[]{':', ';', '\"', '\'', ',', '.', '?', '=', '*'};
    public static final char[] SYMBOL_ROW_CHARS_4 = new char[]{'/', '\\', '|', '~', '`'};
    /**
     * One past the last symbol code: 1054 + 5 = 1059, so the last code that yields a symbol is
     * 1058.
     */
    public static final int CODE_LIMIT = SYMBOL_CODE_4 + SYMBOL_ROW_CHARS_4.length;

    // Maps a key code to its character: digits, letters (optionally upper-cased) or symbols.
    private static String keyCodeToChar(int keyCode, boolean uppercase) {
        // Stays empty for any code no band claims, such as 990 or 1059.
        String result = "";
        // Digits map by adding 48, the ASCII code of '0': 995 − 991 + 48 = 52, which is '4'.
        if (keyCode >= DIGIT_CODE_BASE && keyCode <= DIGIT_CODE_LAST) {
            return String.valueOf((char) ((keyCode - DIGIT_CODE_BASE) + 48));
        } else if (keyCode < LETTER_CODE_1 || keyCode > CODE_1026) {
            // Non-digit codes below 1001, and all codes above 1026, land here. The chain picks the
            // symbol row by comparing against each row's base: 1040 is at least 1036 and below
            // 1045, so it reads SYMBOL_ROW_CHARS_2[4], '}'. CODE_LIMIT itself fails the final
            // keyCode < CODE_LIMIT test and yields "".
            return (keyCode < SYMBOL_CODE_BASE || keyCode > CODE_LIMIT) ? result : keyCode < SYMBOL_CODE_2 ? String.valueOf(SYMBOL_ROW_CHARS_1[keyCode - SYMBOL_CODE_BASE]) : keyCode < SYMBOL_CODE_3 ? String.valueOf(SYMBOL_ROW_CHARS_2[keyCode - SYMBOL_CODE_2]) : keyCode < SYMBOL_CODE_4 ? String.valueOf(SYMBOL_ROW_CHARS_3[keyCode - SYMBOL_CODE_3]) : keyCode < CODE_LIMIT ? String.valueOf(SYMBOL_ROW_CHARS_4[keyCode - SYMBOL_CODE_4]) : result;
        } else {
            // Only codes 1001–1026 reach here, so exactly one row test matches: 1003 gives 'e',
            // 1015 gives 'g', 1026 gives 'm'.
            if (keyCode >= LETTER_CODE_1 && keyCode <= LETTER_CODE_10) {
                result = String.valueOf(QWERTY_ROW_CHARS[keyCode - LETTER_CODE_1]);
            } else if (keyCode >= LETTER_CODE_11 && keyCode <= LETTER_CODE_19) {
                result = String.valueOf(ASDF_ROW_CHARS[keyCode - LETTER_CODE_11]);
            } else if (keyCode >= LETTER_CODE_20 && keyCode <= CODE_1026) {
                result = String.valueOf(ZXCV_ROW_CHARS[keyCode - LETTER_CODE_20]);
            }
            // Upper-casing applies only to letters, because digits and symbols have already
            // returned. It uses the default locale, so case mapping follows that locale's rules.
            if (uppercase) {
                return result.toUpperCase(Locale.getDefault());
            }
            return result;
        }
    }
}
