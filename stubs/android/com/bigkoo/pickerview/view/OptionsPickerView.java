/*
 * Stand-in for OptionsPickerView of the Android-PickerView library (com.bigkoo.pickerview),
 * which is not served by any registry. Made by OptionsPickerBuilder.build().
 *
 * A one-column options picker: setPicker() takes the options, show() puts up an AlertDialog
 * (built in code, no resources) listing them, and choosing a row closes the dialog and calls the
 * OnOptionsSelectListener with that row's index. Each option is shown as String.valueOf(option).
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final List<T> options = new ArrayList<T>();
    private AlertDialog dialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sets the options. The list is copied, so later changes to the caller's list do not move
     * the indices reported to the listener.
     */
    public void setPicker(List<T> optionsItems) {
        options.clear();
        if (optionsItems != null) {
            options.addAll(optionsItems);
        }
    }

    /**
     * Shows the options in a dialog; choosing one closes it (the list dialog does that itself)
     * and calls the select listener with its index.
     */
    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        CharSequence[] labels = new CharSequence[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        dialog = new AlertDialog.Builder(context)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        View row = null;
                        ListView list = ((AlertDialog) d).getListView();
                        if (list != null) {
                            row = list.getChildAt(which - list.getFirstVisiblePosition());
                        }
                        if (listener != null) {
                            listener.onOptionsSelect(which, 0, 0, row);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }
}
