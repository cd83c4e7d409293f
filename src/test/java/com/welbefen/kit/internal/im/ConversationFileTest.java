/*
 * Takes the file row of a received message through download and opening. The message is stored
 * unread, with a download URL from the server's file store, and the chat is opened. The row's
 * dialog starts the download, which the server holds halfway so the row's progress text can be
 * seen, then releases. The test waits for the full file on disk, the stored message no longer
 * unread and the row's final state, then the dialog's second option starts an ACTION_VIEW intent
 * with the file's type.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A received file's row: its dialog downloads the file from the server (and marks it read), the
 * row showing how far it is, and once it is here, opens it.
 */
public class ConversationFileTest extends ConversationTestCase {

    @Test
    public void theFileDialogDownloadsTheFileThenOpensIt() throws Exception {
        // Write permission for external storage is granted up front, before the file is written
        // under getDownloadFileRoot.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Conversation chat = conversation(33, null, alice + "," + bob, false);
        // Message 701 from bob in a two-person chat; its size of 4096 matches the bytes the server
        // holds, so the finished file length can be compared.
        ConversationMessage message = message(chat, 701, bob, "file", 5);
        message.setName("计划.pdf");
        message.setSize(4096);
        message.setContent_type("application/pdf");
        message.setDownload_url(server.files.put("计划.pdf", "application/pdf", new byte[4096]));
        message.setUnread(true);
        store(message);
        ConversationActivity screen = open(chat);

        // Called before the click so that the transfer pauses at half, 2048 of 4096 bytes, where
        // the 50% text can be seen.
        server.files.holdNextHalfway();
        row(screen, 0).findViewById(R.id.file_click_area).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        textView(dialog.getWindow().getDecorView(), "下载").performClick();
        // The row follows the download: halfway, then here.
        final TextView state = (TextView) row(screen, 0).findViewById(R.id.file_state);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "下载中 50%".equals(state.getText().toString());
            }
        });
        server.files.release();
        final File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), "计划.pdf");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // All three must hold at once: the full length on disk, the stored copy no longer
                // unread, and the row's final state text.
                return file.length() == 4096 && !DBStoreHelper.getInstance(app).queryMessageByID("701", alice).isUnread()
                        && "已下载".equals(state.getText().toString());
            }
        });
        // The download dialog has closed itself by the time the file is here.
        assertFalse(dialog.isShowing());

        // Here now: the dialog offers to look at it, and opens it.
        row(screen, 0).findViewById(R.id.file_click_area).performClick();
        textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看").performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The data URI ends with the file name percent-encoded, so the expected suffix goes
        // through Uri.encode as well.
        assertTrue(view.getDataString().endsWith(Uri_encoded("计划.pdf")));
    }

    private static String Uri_encoded(String name) {
        return android.net.Uri.encode(name);
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, checking a view
     * before its children; returns null when none matches.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
