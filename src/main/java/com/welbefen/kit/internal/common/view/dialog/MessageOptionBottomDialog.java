/*
 * Adds its rows in onCreate through the base dialog's addTextView, in a fixed order: share, copy,
 * delete, then cancel. The listener's isShareEnabled and isDeleteEnabled are asked once, when the
 * dialog is created. Each row closes the dialog and then calls the matching listener callback.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.CircleMessageEventListener;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

/**
 * Bottom sheet of a circle message's options: share (unless the screen offers it itself), copy,
 * delete (the sender only) and cancel.
 */
public class MessageOptionBottomDialog extends ContentVerticalBaseBottomDialog {
    /**
     * Used without a null check, so it must be non-null.
     */
    private final CircleMessageEventListener listener;

    public MessageOptionBottomDialog(@NonNull Context context, MessagePO message, CircleMessageEventListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener.isShareEnabled()) {
            addTextView(R.string.mx_circle_share, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onShare();
                }
            });
        }
        addTextView(R.string.mx_circle_copy, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCopy();
            }
        });
        if (listener.isDeleteEnabled()) {
            // The delete row alone passes a colour, the common red, so it stands out.
            addTextView(R.string.mx_circle_delete, ContextCompat.getColor(getContext(), R.color.mx_common_red), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onDelete();
                }
            });
        }
        addCancelTextView();
    }
}
