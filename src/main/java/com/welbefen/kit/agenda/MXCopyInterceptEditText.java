/*
 * Edit text that takes over paste: it reads the first clipboard item's text, converts smiley codes
 * in it to plain text, and replaces the whole field content with the result. The cursor is then
 * placed at the end, clamped to any length filter. Every other context-menu action, and a paste
 * with no text in the clipboard, falls through to the default handling.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.appcompat.R;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.ui.widget.MXVariableEditText;

public class MXCopyInterceptEditText extends MXVariableEditText{
    public MXCopyInterceptEditText(Context context) {
        this(context, null);
    }

    public MXCopyInterceptEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public MXCopyInterceptEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true skips the default paste; when the clipboard service, clip or first item's
     * text is null, the default paste runs instead.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                ClipData clipData = cmb.getPrimaryClip();
                if (clipData != null) {
                    CharSequence text = clipData.getItemAt(0).getText();
                    if (text != null) {
                        handleTextContent(text.toString());
                        return true;
                    }
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }

    @SuppressLint("NewApi")
    private void handleTextContent(String textContent){
        if (textContent != null) {
            textContent = ConversationSmileyConversionUtil.getInstace(getContext()).replaceSmileyCodeWithText(textContent);
            // setText replaces the existing content rather than inserting at the cursor.
            setText(textContent);
            InputFilter[] filters = getFilters();
            int lengthLimit = -1;
            // If more than one LengthFilter is set, the last one in the array decides the limit;
            // -1 means no limit was found.
            for (InputFilter inputFilter : filters){
                if (inputFilter instanceof InputFilter.LengthFilter){
                    lengthLimit = ((InputFilter.LengthFilter) inputFilter).getMax();
                }
            }
            // Example: pasting 120 characters with a 100-character filter leaves 100 characters in
            // the field, so the cursor is set to 100 instead of 120, which would be past the end.
            int start = textContent.length();
            // Clamp the cursor to the length filter, if one is set
            start = lengthLimit >= 0 && start > lengthLimit ? lengthLimit : start;
            setSelection(start);
        }
    }
}
