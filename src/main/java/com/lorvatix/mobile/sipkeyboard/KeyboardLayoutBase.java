/*
 * Builds the keyboard's view tree. create picks a CompleteKeyboardLayout or SimpleKeyboardLayout,
 * runs computeMetrics, then runs applyScale. computeMetrics derives padding and total height from
 * defaults sized for a 640-pixel reference width, and applyScale rescales them to the screen. That
 * order matters because applyScale overwrites keyboardWidth with the screen width. buildLayout
 * then stacks a bottom-aligned background, a top bar with cancel and three tab buttons, and
 * finally the keys the subclass adds in buildKeys. Each step loads drawables and registers
 * listeners through handler, which must be set before buildLayout and is given the delete, done
 * and tab buttons.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

abstract class KeyboardLayoutBase {
    int pendingRow;
    RelativeLayout rootLayout;
    boolean landscape = false;
    /**
     * Reference width the other defaults are sized for; applyScale replaces it with the screen
     * width.
     */
    int keyboardWidth = 640;
    float scale = 1.0f;
    int paddingLeft = 0;
    /**
     * Gap above and below every row; computeMetrics counts it twice per row.
     */
    int verticalGap = 10;
    private int rowCount = 4;
    int keyHeight = 76;
    int topBarHeight = 76;
    int keyWidthSmall = 76;
    int keyboardHeight = 0;
    int extraOffset = 0;
    /**
     * Field initialisers run in order, so popupSize, and then iconHeight, start at keyHeight's 76
     * before any scaling.
     */
    int popupSize = this.keyHeight;
    /**
     * applyScale leaves iconWidth, textSize and extraOffset unscaled; buildDeleteAndDoneKeys uses
     * iconWidth as the delete icon's width limit.
     */
    int iconWidth = 0;
    int iconHeight = this.popupSize;
    int textSize = 1;
    int dividerColor = -3487030;
    /**
     * Must be assigned before buildLayout, because every build step dereferences it.
     */
    KeyboardHandler handler = null;
    Activity activity;

    /**
     * Called last by buildLayout, after the background, top bar, and delete and done buttons
     * exist.
     */
    abstract void buildKeys();

    /**
     * computeMetrics calls both getColumnCount and getKeyWidth with 0, together with the 640-pixel
     * reference width.
     */
    abstract int getColumnCount(int n);

    abstract int getKeyWidth(int n);

    KeyboardLayoutBase(Activity activity) {
        this.activity = activity;
    }

    /**
     * create calls computeMetrics before applyScale, so padding and height are derived unscaled
     * and then scaled exactly once.
     */
    static KeyboardLayoutBase create(Activity activity, SipKeyBoard.SIPKeyboardType type) {
        KeyboardLayoutBase base;
        if (type == SipKeyBoard.SIPKeyboardType.COMPLETE_KEYBOARD) {
            base = new CompleteKeyboardLayout(activity);
        } else {
            base = new SimpleKeyboardLayout(activity);
        }
        base.computeMetrics();
        base.applyScale();
        return base;
    }

    final RelativeLayout buildLayout() {
        this.rootLayout = new RelativeLayout(this.activity);
        View bg = new View(this.activity);
        // Covers the height below the top bar; rules 12 and 9 are ALIGN_PARENT_BOTTOM and
        // ALIGN_PARENT_LEFT.
        LayoutParams bgParams = new LayoutParams(this.keyboardWidth, this.keyboardHeight - this.topBarHeight);
        bgParams.addRule(12);
        bgParams.addRule(9);
        bg.setBackgroundDrawable(this.handler.getDrawable("backgroud_keyboard"));
        this.rootLayout.addView(bg, bgParams);
        // Creates the delete and done buttons before applyKeyBackgrounds reads them from handler;
        // swapping these two calls would pass null buttons.
        buildDeleteAndDoneKeys();
        applyKeyBackgrounds();
        LayoutParams topBarParams = new LayoutParams(this.keyboardWidth, this.topBarHeight);
        // Rules 10 and 11 are ALIGN_PARENT_TOP and ALIGN_PARENT_RIGHT.
        topBarParams.addRule(10);
        topBarParams.addRule(11);
        RelativeLayout topBar = new RelativeLayout(this.activity);
        // The divider's BELOW rule (3) refers to id 100.
        topBar.setId(100);
        topBar.setBackgroundDrawable(this.handler.getDrawable("backgroud_topBar"));
        this.rootLayout.addView(topBar, topBarParams);
        LayoutParams dividerParams = new LayoutParams(this.keyboardWidth, 1);
        dividerParams.addRule(3, 100);
        RelativeLayout divider = new RelativeLayout(this.activity);
        divider.setBackgroundColor(this.dividerColor);
        this.rootLayout.addView(divider, dividerParams);

        LayoutParams cancelParams = new LayoutParams(this.keyWidthSmall, this.topBarHeight);
        cancelParams.addRule(10);
        cancelParams.addRule(11);
        // A right margin of half a small key keeps cancel away from the top bar's right edge.
        cancelParams.setMargins(0, 0, this.keyWidthSmall / 2, 0);
        Button cancel = new Button(this.activity);
        cancel.setId(103);
        cancel.setBackgroundDrawable(this.handler.getDrawable("image_key_cancel"));
        cancel.setOnClickListener(this.handler);
        this.handler.setStateBackgrounds(cancel, "image_key_cancel", "image_key_cancel_pressed");
        topBar.addView(cancel, cancelParams);

        LayoutParams abcParams = new LayoutParams(this.keyWidthSmall * 3 / 2, this.topBarHeight);
        abcParams.addRule(10);
        abcParams.addRule(9);
        // Leftmost tab, one and a half small keys wide; the next two chain on ids 108 and 109 with
        // RIGHT_OF (rule 1). Example: keyWidthSmall 128 gives 192-pixel tabs with 64-pixel
        // margins.
        abcParams.setMargins(this.keyWidthSmall / 2, 0, this.keyWidthSmall / 2, 0);
        Button abc = new Button(this.activity);
        abc.setId(108);
        abc.setText("abc字母");
        styleButton(abc);
        this.handler.letterTabButton = abc;
        topBar.addView(abc, abcParams);

        LayoutParams numParams = new LayoutParams(this.keyWidthSmall * 3 / 2, this.topBarHeight);
        numParams.addRule(10);
        numParams.addRule(1, 108);
        numParams.setMargins(0, 0, this.keyWidthSmall / 2, 0);
        Button num = new Button(this.activity);
        num.setId(109);
        num.setText("123数字");
        styleButton(num);
        this.handler.numberTabButton = num;
        topBar.addView(num, numParams);

        LayoutParams symParams = new LayoutParams(this.keyWidthSmall * 3 / 2, this.topBarHeight);
        symParams.addRule(10);
        symParams.addRule(1, 109);
        symParams.setMargins(0, 0, this.keyWidthSmall / 2, 0);
        Button sym = new Button(this.activity);
        sym.setId(110);
        sym.setText("!@#字符");
        styleButton(sym);
        this.handler.symbolTabButton = sym;
        topBar.addView(sym, symParams);

        // Runs last so the subclass places its keys in a root layout that already holds the
        // background and top bar.
        buildKeys();
        return this.rootLayout;
    }

    void computeMetrics() {
        this.landscape = getScreenHeight() < getScreenWidth();
        // Integer division: with 10 columns and a key width of 56, the padding is (640 / 10 − 56)
        // / 2 = 4 pixels.
        this.paddingLeft = (this.keyboardWidth / getColumnCount(0) - getKeyWidth(0)) / 2;
        // With the defaults: (76 + 2 × 10) × 4 + 76 = 460.
        this.keyboardHeight = (this.keyHeight + (this.verticalGap * 2)) * this.rowCount + this.topBarHeight;
    }

    protected void applyScale() {
        if (this.landscape) {
            // Scale comes from the screen's shorter side in both orientations: portrait divides
            // the width, landscape the height.
            this.scale = ((float) getScreenHeight()) / ((float) this.keyboardWidth);
        } else {
            this.scale = ((float) getScreenWidth()) / ((float) this.keyboardWidth);
        }
        // Becomes the full screen width rather than 640 × scale, so in landscape the width and the
        // scaled heights use different bases.
        this.keyboardWidth = getScreenWidth();
        // Example: a 1080-pixel-wide portrait screen gives scale 1.6875, so keyHeight 76 becomes
        // 128 and keyboardHeight 460 becomes 776 after truncation.
        this.keyHeight = (int) (((float) this.keyHeight) * this.scale);
        this.keyboardHeight = (int) (((float) this.keyboardHeight) * this.scale);
        this.paddingLeft = (int) (((float) this.paddingLeft) * this.scale);
        this.verticalGap = (int) (((float) this.verticalGap) * this.scale);
        this.popupSize = (int) (((float) this.popupSize) * this.scale);
        this.iconHeight = (int) (((float) this.iconHeight) * this.scale);
        this.topBarHeight = (int) (((float) this.topBarHeight) * this.scale);
        this.keyWidthSmall = (int) (((float) this.keyWidthSmall) * this.scale);
    }

    /**
     * Repeats the top-bar steps of buildLayout and needs rootLayout to exist already.
     */
    private void buildTopBar() {
        LayoutParams topBarParams = new LayoutParams(this.keyboardWidth, this.topBarHeight);
        topBarParams.addRule(10);
        topBarParams.addRule(11);
        RelativeLayout topBar = new RelativeLayout(this.activity);
        topBar.setId(100);
        topBar.setBackgroundDrawable(this.handler.getDrawable("backgroud_topBar"));
        this.rootLayout.addView(topBar, topBarParams);
        LayoutParams dividerParams = new LayoutParams(this.keyboardWidth, 1);
        dividerParams.addRule(3, 100);
        RelativeLayout divider = new RelativeLayout(this.activity);
        divider.setBackgroundColor(this.dividerColor);
        this.rootLayout.addView(divider, dividerParams);
        LayoutParams cancelParams = new LayoutParams(this.keyWidthSmall, this.topBarHeight);
        cancelParams.addRule(10);
        cancelParams.addRule(11);
        cancelParams.setMargins(0, 0, this.keyWidthSmall / 2, 0);
        Button cancel = new Button(this.activity);
        cancel.setId(103);
        cancel.setBackgroundDrawable(this.handler.getDrawable("image_key_cancel"));
        cancel.setOnClickListener(this.handler);
        this.handler.setStateBackgrounds(cancel, "image_key_cancel", "image_key_cancel_pressed");
        topBar.addView(cancel, cancelParams);

        LayoutParams abcParams = new LayoutParams(this.keyWidthSmall * 3 / 2, this.topBarHeight);
        abcParams.addRule(10);
        abcParams.addRule(9);
        abcParams.setMargins(this.keyWidthSmall / 2, 0, this.keyWidthSmall / 2, 0);
        Button abc = new Button(this.activity);
        abc.setId(108);
        abc.setText("abc字母");
        styleButton(abc);
        this.handler.letterTabButton = abc;
        topBar.addView(abc, abcParams);
        LayoutParams numParams = new LayoutParams(this.keyWidthSmall * 3 / 2, this.topBarHeight);
        numParams.addRule(10);
        numParams.addRule(1, 108);
        numParams.setMargins(0, 0, this.keyWidthSmall / 2, 0);
        Button num = new Button(this.activity);
        num.setId(109);
        num.setText("123数字");
        styleButton(num);
        this.handler.numberTabButton = num;
        topBar.addView(num, numParams);
        LayoutParams symParams = new LayoutParams(this.keyWidthSmall * 3 / 2, this.topBarHeight);
        symParams.addRule(10);
        symParams.addRule(1, 109);
        symParams.setMargins(0, 0, this.keyWidthSmall / 2, 0);
        Button sym = new Button(this.activity);
        sym.setId(110);
        sym.setText("!@#字符");
        styleButton(sym);
        this.handler.symbolTabButton = sym;
        topBar.addView(sym, symParams);
    }

    final void styleButton(Button button) {
        button.setOnClickListener(this.handler);
        // Integer division: a textSize of 12 gives 10, and the default of 1 gives 0.
        button.setTextSize((this.textSize * 5) / 6);
        button.setTextColor(-16777216);
        // Clears the default background so only the state backgrounds from handler apply, with the
        // done-pressed drawable for the pressed state.
        button.setBackgroundDrawable(null);
        button.setPadding(0, 0, 0, 0);
        this.handler.setStateBackgrounds(button, null, "backgroud_key_done_pressed");
    }

    /**
     * Same as the opening steps of buildLayout; replaces rootLayout with a new layout holding only
     * the background.
     */
    private void buildBackground() {
        this.rootLayout = new RelativeLayout(this.activity);
        View bg = new View(this.activity);
        LayoutParams bgParams = new LayoutParams(this.keyboardWidth, this.keyboardHeight - this.topBarHeight);
        bgParams.addRule(12);
        bgParams.addRule(9);
        bg.setBackgroundDrawable(this.handler.getDrawable("backgroud_keyboard"));
        this.rootLayout.addView(bg, bgParams);
    }

    void buildDeleteAndDoneKeys() {
        ImageButton del = createImageButton(this.activity, 101, "backgroud_key_del");
        // The icon is fitted into iconWidth × iconHeight and then shrunk to 60% of that size.
        setScaledImage(del, KeyboardHandler.loadBitmap("image_key_del"), (float) this.iconWidth, (float) this.iconHeight, 0.6f);
        this.handler.deleteButton = del;
        Button done = new Button(this.activity);
        done.setText("完成");
        done.setId(102);
        // setTextSize(float) interprets textSize as sp.
        done.setTextSize((float) this.textSize);
        done.setTextColor(-16777216);
        done.setBackgroundDrawable(this.handler.getDrawable("backgroud_key_done"));
        done.setPadding(0, 0, 0, 0);
        this.handler.doneButton = done;
    }

    void applyKeyBackgrounds() {
        this.handler.setStateBackgrounds(this.handler.doneButton, "backgroud_key_done", "backgroud_key_done_pressed");
        this.handler.setStateBackgrounds(this.handler.deleteButton, "backgroud_key_del", "backgroud_key_del_pressed");
    }

    /**
     * Unlike createCharKey, attaches no click listener.
     */
    final ImageButton createImageButton(Context context, int id, String backgroundName) {
        ImageButton button = new ImageButton(context);
        button.setId(id);
        button.setBackgroundDrawable(this.handler.getDrawable(backgroundName));
        button.setPadding(0, 0, 0, 0);
        return button;
    }

    final KeyTextView createCharKey(char ch, int id, String backgroundName) {
        KeyTextView key = new KeyTextView(this.activity);
        key.setText(ch + "");
        key.setId(id);
        key.setBackgroundDrawable(this.handler.getDrawable(backgroundName));
        key.setPadding(0, 0, 0, 0);
        key.setOnClickListener(this.handler);
        return key;
    }

    // Grows the text size until the text no longer fits into the scaled bounds, then converts to sp.
    final int fitTextSize(int width, int height, String text, float scale) {
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.scaledDensity;
        Rect bounds = new Rect();
        // Bounds start empty, so the first loop test passes and sizes are tried from 3 upward.
        int size = 3;
        Paint paint = new Paint();
        // Each pass measures the size just set and then increments, so when the test fails, size −
        // 1 is the first size whose ascent (−top) or right edge exceeds the limits. The loop ends
        // only once measured bounds grow, so the text needs visible extent.
        while (((float) (-bounds.top)) <= ((float) height) / scale && ((float) bounds.right) <= ((float) width) / scale) {
            paint.setTextSize((float) size);
            paint.getTextBounds(text, 0, text.length(), bounds);
            size++;
        }
        // Divides by scaledDensity to turn pixels into sp, truncating: a first overflowing size of
        // 41 px at density 2 gives 20.
        return (int) (((float) (size - 1)) / density);
    }

    /**
     * Keeps the bitmap's aspect ratio by using the smaller of the two fit ratios, then multiplies
     * that ratio by factor.
     */
    static void setScaledImage(ImageButton button, Bitmap original, float maxWidth, float maxHeight, float factor) {
        float originalWidth = (float) original.getWidth();
        float originalHeight = (float) original.getHeight();
        float widthRatio = maxWidth / originalWidth;
        float heightRatio = maxHeight / originalHeight;
        if (widthRatio > heightRatio) {
            widthRatio = heightRatio;
        }
        widthRatio *= factor;
        // Example: a 100×50 bitmap in an 80×80 box gives ratios 0.8 and 1.6; 0.8 × 0.6 = 0.48
        // yields a 48×24 bitmap.
        Bitmap scaled = Bitmap.createScaledBitmap(original, (int) (originalWidth * widthRatio), (int) (originalHeight * widthRatio), true);
        button.setImageBitmap(scaled);
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return this.activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return this.activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Plays AudioManager's standard keypress effect (FX_KEYPRESS_STANDARD is 5) at volume 0.3
     * through the "audio" system service.
     */
    private void playClickSound() {
        ((AudioManager) this.activity.getSystemService("audio")).playSoundEffect(5, 0.3f);
    }
}
