/*
 * Shows a bottom sheet with a red confirmation row above a cancel row; tapping the confirmation
 * notifies an optional listener and then closes the dialog. The row text comes from a string
 * resource set through setFirstItemText, which must be called before the dialog is first shown
 * because the rows are built in onCreate.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;

public class DeleteBottomDialog extends ContentVerticalBaseBottomDialog {

    private DataChangedListener mListener;

    /**
     * String resource id for the first row; 0 selects the built-in default message.
     */
    @StringRes private int mContent;

    public DeleteBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This order fixes the display order, with the confirmation row above cancel.
        addDeleteTextView();
        addCancelTextView();
    }

    private void addDeleteTextView() {
        TextView deleteText = makeTextView();
        deleteText.setTextColor(ContextCompat.getColor(getContext(), R.color.mx_common_red));
        deleteText.setText(mContent == 0 ? R.string.mx_ask_delete_conversation_message : mContent);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The listener is optional; with none set, the row simply closes the dialog.
                if (mListener != null) {
                    mListener.updateDataAfterChange();
                }
                dismiss();
            }
        });

        addView(deleteText);
    }

    public void setFirstItemText(int content) {
        mContent = content;
    }

    public void setDataChangedListener(DataChangedListener dataChangedListener) {
        mListener = dataChangedListener;
    }

    public interface DataChangedListener {

        void updateDataAfterChange();
    }
}
