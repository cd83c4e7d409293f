/*
 * Checks the sheet shown for a collected file, from download to viewing. A collection entry is
 * parsed from server-style JSON and its sheet offers online preview and download. Choosing
 * download closes the sheet and, when not on Wi-Fi, raises a confirmation. Once confirmed, the
 * file is saved in the kit's download root and recorded by URL for the signed-in identity. A new
 * sheet for the same entry then offers to view the file in place of downloading it.
 */
package com.welbefen.kit.internal.common.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.FileDBService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppTestCase;

/**
 * A collected file's sheet: it downloads the file into the kit's downloads (asking first off
 * Wi-Fi) and records it, so that the sheet then offers to look at it.
 */
public class FileCollectionBottomDialogTest extends AppTestCase {

    /**
     * Reads each child of the sheet's root view as a TextView, giving the row labels in order.
     */
    private static List<String> rows(ContentVerticalBaseBottomDialog dialog) {
        List<String> rows = new ArrayList<String>();
        ViewGroup root = dialog.getRootView();
        for (int i = 0; i < root.getChildCount(); i++) {
            rows.add(((TextView) root.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void theSheetDownloadsTheCollectedFileThenOffersToLookAtIt() throws Exception {
        signInToKit("alice", "secret");
        // The download writes to shared storage, so the permission is granted ahead of time.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A collected file as the server describes it.
        JSONObject json = new JSONObject();
        json.put("file_name", "合同.pdf");
        json.put("file_size", 2048);
        json.put("content_type", "application/pdf");
        json.put("created_at", "1700000000000");
        json.put("download_url", server.files.put("合同.pdf", "application/pdf", new byte[2048]));
        // SupportNonPublicField lets fastjson fill fields that have no public setter, so every key
        // above reaches the CollectionObject.
        final CollectionObject file = JSON.parseObject(json.toJSONString(), CollectionObject.class, Feature.SupportNonPublicField);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FileCollectionBottomDialog sheet = new FileCollectionBottomDialog(activity, file, 0, 0, 1);
        sheet.show();
        // No record exists yet, so the second row offers download.
        assertEquals(Arrays.asList("在线预览", "下载"), rows(sheet));

        sheet.getRootView().getChildAt(1).performClick();
        // Choosing download closes the sheet before the confirmation appears.
        assertFalse(sheet.isShowing());
        // Not on Wi-Fi: the download asks first.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The test device is not on Wi-Fi, so the download first shows this data-use question.
        assertEquals("当前不是WiFi网络，下载将消耗流量，是否继续？", shadowOf(ask).getMessage().toString());
        // Confirming with the positive button is what starts the download.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File stored = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), "合同.pdf");
        final int identity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the full 2048 bytes on disk and a record for the
                // download URL, since the next sheet decides its rows from that record.
                return stored.length() == 2048
                        && FileDBService.getInstance(app).queryFileByURL(identity, file.getDownload_url()) != null;
            }
        });

        FileCollectionBottomDialog again = new FileCollectionBottomDialog(activity, file, 0, 0, 1);
        again.show();
        // With the record present, the second row switches from download to view.
        assertEquals(Arrays.asList("在线预览", "查看"), rows(again));
    }
}
