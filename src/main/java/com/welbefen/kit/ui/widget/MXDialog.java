package com.welbefen.kit.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The kit's dialog: an alert dialog with a title, a message or a list of items, and up to two
 * buttons, built with its Builder as the platform's alert dialogs are.
 */
public class MXDialog {

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
