package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.internal.core.service.FileDBService;

/**
 * A file's row, as the sent and received file holders show it: its name, size and whether it is
 * here (downloaded, or a local file), or that it is gone from the server; a tap offers to preview it (when the server can show it),
 * to download or open it, and to save it to the cloud drive (when that is on).
 */
final class FileRow {
    private final View clickArea;
    private final TextView name;
    private final TextView size;
    private final TextView state;
    private ConversationMessage bound;

    FileRow(View view) {
        clickArea = view.findViewById(R.id.file_click_area);
        name = (TextView) view.findViewById(R.id.file_name);
        size = (TextView) view.findViewById(R.id.file_size);
        state = (TextView) view.findViewById(R.id.file_state);
    }

    void bind(final Context context, final ConversationMessage message, final boolean multiUser, final boolean ocuConversation) {
        show(message);
        showState(context, message);
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean preview = message.getOwa_url() != null && !"".equals(message.getOwa_url());
                boolean download = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                int tag = preview ? (download ? 1 : 2) : 3;
                int saveToCloud = WBSysUtils.isDisplaySaveToCloudDiskOption(context) ? 5 : 0;
                FileConversationClickDialog dialog = new FileConversationClickDialog(context, message, 0, saveToCloud, tag);
                dialog.setMultiUser(multiUser);
                dialog.setOCUConversation(ocuConversation);
                dialog.show();
            }
        });
    }

    /** A file that is no longer on the server: its name and size, and that it is gone. */
    void bindGone(ConversationMessage message) {
        show(message);
        state.setText(R.string.mx_chat_file_expired);
    }

    private void show(ConversationMessage message) {
        bound = message;
        name.setText(message.getName());
        size.setText(FileUtils.formatFileSize(message.getSize()));
    }

    private void showState(Context context, ConversationMessage message) {
        FileDBService.getInstance(context);
        boolean here = message.getDownload_url().startsWith("file://")
                || FileDBService.isExistTheFile(message.getDownload_url()) && FileConversationClickDialog.isExistLocalFile(message.getName());
        state.setText(here ? R.string.mx_chat_file_downloaded : R.string.mx_chat_file_not_downloaded);
    }

    /** The download's progress (0 to 100) on the row, if the row still shows that message. */
    void setDownloading_progress(final ConversationMessage message, final int progress) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bound != message) {
                    return;
                }
                if (progress >= 100) {
                    showState(state.getContext(), message);
                } else {
                    state.setText(state.getContext().getString(R.string.mx_chat_file_downloading, progress));
                }
            }
        });
    }
}
