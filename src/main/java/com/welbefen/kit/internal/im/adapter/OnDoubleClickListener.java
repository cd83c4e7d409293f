/*
 * Builds a fresh full-screen dialog on each double tap and fills it with the message's body text.
 * Both the text and its container close the dialog on a tap.
 */
package com.welbefen.kit.internal.im.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.widget.DoubleClickListener;

/**
 * A double tap on a text message shows its text alone on the whole screen, enlarged, for reading;
 * a tap there closes it.
 */
public class OnDoubleClickListener extends DoubleClickListener {
    private final Context context;
    private final ConversationMessage message;

    public OnDoubleClickListener(Context context, ConversationMessage message) {
        this.context = context;
        this.message = message;
    }

    @Override
    protected boolean onDoubleClick(View v) {
        // A full-screen theme with no title bar. The no-title feature is requested before
        // setContentView, as Dialog requires.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(context).inflate(R.layout.mx_conversation_text_full_screen, null);
        SpannableTextView text = (SpannableTextView) content.findViewById(R.id.message_full_text);
        String body = message.getBody_text();
        // When checkLink is true the body is set unchanged; otherwise its textToHtml form is set.
        text.setText(StringUtils.checkLink(body) ? body : StringUtils.textToHtml(body));
        text.setEnlarge();
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
        content.setOnClickListener(close);
        // The text view gets the same listener, so a tap on the text closes the dialog as well as
        // a tap beside it.
        text.setOnClickListener(close);
        dialog.setContentView(content);
        dialog.show();
        return true;
    }
}
