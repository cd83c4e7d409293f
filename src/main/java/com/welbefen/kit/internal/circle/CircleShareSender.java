/*
 * Builds a plain-text ACTION_SEND intent from the post's body and starts it through the system
 * chooser, titled with the kit's share string. The activity and message it uses are the ones given
 * to the constructor.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;

/**
 * Shares a circle message's text with another app, as the user picks in ShareBottomDialog.
 */
public class CircleShareSender implements ShareBottomDialog.ShareDataListener {
    private final Activity activity;
    private final MessagePO message;

    public CircleShareSender(Activity activity, MessagePO message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void shareToOtherApp() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, message.getMessageItemPO().getBody());
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.mx_circle_share_to_other_app)));
    }
}
