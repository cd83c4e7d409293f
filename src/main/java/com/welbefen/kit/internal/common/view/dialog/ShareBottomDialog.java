/*
 * Adds a single share row and a cancel row in onCreate; the share row closes the dialog and then
 * calls the listener, if one has been set.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.welbefen.kit.R;

/**
 * Bottom sheet of where to share: another app on the device, or cancel.
 */
public class ShareBottomDialog extends ContentVerticalBaseBottomDialog {
    /**
     * Optional; when it is null, the share row only closes the dialog.
     */
    private ShareDataListener listener;

    public interface ShareDataListener {
        /** Shares with an app the user picks. */
        void shareToOtherApp();
    }

    public ShareBottomDialog(@NonNull Context context) {
        super(context);
    }

    public void setShareDataListener(ShareDataListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTextView(R.string.mx_circle_share_to_other_app, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.shareToOtherApp();
                }
            }
        });
        addCancelTextView();
    }
}
