package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;

/**
 * Carries out the options of one circle message (MessageOptionBottomDialog): sharing and deleting
 * go to the screen's MessageChangeListener, copying puts the text on the clipboard.
 */
public class CircleMessageEventListener {
    private final Activity activity;
    private final boolean isDetailView;
    private final MessagePO message;
    private final MessageChangeListener listener;

    /**
     * @param isDetailView whether the message is shown in a screen of its own, which offers
     *                     sharing itself (the options then leave it out)
     */
    public CircleMessageEventListener(Activity activity, boolean isDetailView, MessagePO message,
                                      MessageChangeListener listener) {
        this.activity = activity;
        this.isDetailView = isDetailView;
        this.message = message;
        this.listener = listener;
    }

    public boolean isShareEnabled() {
        return !isDetailView;
    }

    /** Only the sender may delete a message. */
    public boolean isDeleteEnabled() {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        return user != null && user.getCurrentIdentity() != null
                && user.getCurrentIdentity().getId() == message.getMessageItemPO().getSender_id();
    }

    public void onShare() {
        listener.messageShare(message);
    }

    public void onCopy() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, message.getMessageItemPO().getBody()));
        WBSysUtils.toast(activity, R.string.mx_circle_copied, Toast.LENGTH_SHORT);
    }

    public void onDelete() {
        listener.messageRemoved(message);
    }
}
