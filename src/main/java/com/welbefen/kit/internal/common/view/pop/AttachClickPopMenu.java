/*
 * Builds a white vertical panel with two full-width rows, each made by the bottom dialog's
 * TextViewBuilder. The "look" row closes the popup and starts a view intent for the attachment.
 * The cancel row only closes the popup. The window is full width and focusable, and touching
 * outside it closes it.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.ContentVerticalBaseBottomDialog;

/**
 * Menu shown at the bottom when the user touches a file of a circle message: open it (with an app
 * of the device that shows its type) or cancel.
 */
public class AttachClickPopMenu extends PopupWindow {
    /**
     * Kept both to build the rows and to start the view intent and show the toast.
     */
    private final Activity activity;
    /**
     * Read only in open, at tap time, for its download URL and content type.
     */
    private final WBNormalMessageAttachmentPO attachment;

    /**
     * @param index            the file's place among its message's files
     * @param curGroupPosition the message's row in the list
     */
    public AttachClickPopMenu(Activity activity, WBNormalMessageAttachmentPO attachment, int index, int curGroupPosition) {
        super(activity);
        this.activity = activity;
        this.attachment = attachment;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // The row closes the popup before open runs, so the popup is already gone when another app
        // comes forward or the toast appears.
        content.addView(item(R.string.mx_chat_file_look, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                open();
            }
        }));
        content.addView(item(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background, so only the white panel shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Both rows share the same padding, selector background and full-width layout; only the text
     * and the click action differ.
     */
    private View item(int text, View.OnClickListener click) {
        TextView item = new ContentVerticalBaseBottomDialog.TextViewBuilder(activity)
                .setText(text)
                .setPadding((int) activity.getResources().getDimension(R.dimen.mx_bottom_popup_window_item_padding))
                .setBackgroundResource(R.drawable.mx_list_item_selector)
                .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setOnClickListener(click)
                .build();
        return item;
    }

    private void open() {
        Intent view = new Intent(Intent.ACTION_VIEW);
        // The download URL passes through ImageUtil.inspectUrl before parsing, and the MIME type
        // comes from the attachment, so only apps registered for that type are offered.
        view.setDataAndType(Uri.parse(ImageUtil.inspectUrl(attachment.getDownload_url())), attachment.getContent_type());
        try {
            activity.startActivity(view);
        } catch (ActivityNotFoundException e) {
            WBSysUtils.toast(activity, R.string.mx_circle_no_app_to_open, Toast.LENGTH_SHORT);
        }
    }
}
