/*
 * Gives fixed text sizes for the parts of a message-list row and applies a size to a view.
 */
package com.welbefen.kit.mail.k9;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * The text sizes (sp) of the mail's message list.
 */
public class FontSizes {
    /**
     * Set only here and never changed; callers read them through the getters.
     */
    private int messageListDate = 12;
    private int messageListSender = 16;
    private int messageListSubject = 15;
    private int messageListPreview = 13;

    public int getMessageListDate() {
        return messageListDate;
    }

    public int getMessageListSender() {
        return messageListSender;
    }

    public int getMessageListSubject() {
        return messageListSubject;
    }

    public int getMessageListPreview() {
        return messageListPreview;
    }

    public void setViewTextSize(TextView view, int fontSize) {
        // Uses scaled pixels, so the size follows the user's system font-size setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
}
