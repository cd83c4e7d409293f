/*
 * Checks one kit file download from start to finish against the test server. The first test signs
 * in and stores a file on the server, which holds the transfer halfway. It then reads the download
 * notification's progress and releases the server. It compares the saved bytes with the file's
 * database record, and then asks for the same URL again to check that a second helper reports a
 * duplicate. The second test asks for a URL the server cannot serve and checks that a toast is
 * shown and that nothing is stored or recorded.
 */
package com.welbefen.kit.internal.common.assist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.FileDBService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestCase;

/**
 * Downloading a kit file from the server: its progress in the notification, the stored file and
 * its record, and a file the server does not have.
 */
public class FileDownloadTest extends AppTestCase {

    @Test
    public void downloadShowsProgressKeepsTheFileAndItsRecord() throws Exception {
        signInToKit("alice", "secret");
        // Every byte is set to (i * 31) truncated to a byte, so the content is not uniform, and a
        // shifted, truncated or zero-filled copy fails the array comparison.
        final byte[] content = new byte[64 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        String url = server.files.put("季度报告.pdf", "application/pdf", content);
        // The server pauses the next transfer midway, so the notification can be seen with a
        // progress between 0 and 100 before the download finishes.
        server.files.holdNextHalfway();
        // The anonymous listener can only write to an effectively final local, so a one-slot array
        // carries the file out of the callback.
        final File[] downloaded = new File[1];
        FileDownloadHelper helper = new FileDownloadHelper(app, url, null);
        helper.setFileDownloadListener(new FileDownloadHelper.FileDownloadListener() {
            public void onComplete(File downloadedFile) {
                downloaded[0] = downloadedFile;
            }

            // This URL has no record yet, so a duplicate report at this point means the helper did
            // not check the database correctly.
            public void onDuplicate(FilePO file, File downFile) {
                fail("not downloaded yet");
            }
        });
        helper.checkAndDownload();

        // Halfway through, the notification shows how far the download is.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A value of -1 (no progress notification) or 100 fails this check, so it is met
                // only while the transfer is partway done.
                int progress = downloadProgress();
                return progress > 0 && progress < 100;
            }
        });
        server.files.release();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return downloaded[0] != null;
            }
        });

        assertEquals("季度报告.pdf", downloaded[0].getName());
        // Canonical paths are compared on both sides, so a relative or differently spelled
        // download root still matches the folder the file landed in.
        assertEquals(new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot()).getCanonicalPath(),
                downloaded[0].getParentFile().getCanonicalPath());
        assertArrayEquals(content, Files.readAllBytes(downloaded[0].toPath()));
        // File records are kept per identity, so the lookup needs the signed-in user's current
        // identity id.
        int identity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        FilePO record = FileDBService.getInstance(app).queryFileByURL(identity, url);
        assertEquals(downloaded[0].getCanonicalPath(), record.getLocal_file_path());
        assertEquals(content.length, record.getSize());
        assertEquals("application/pdf", record.getContent_type());

        // Asked for again, the file is found downloaded instead of fetched again.
        final File[] duplicate = new File[1];
        // A fresh helper for the same URL should find the record written by the first download and
        // call onDuplicate instead of fetching.
        FileDownloadHelper again = new FileDownloadHelper(app, url, null);
        again.setFileDownloadListener(new FileDownloadHelper.FileDownloadListener() {
            public void onComplete(File downloadedFile) {
                fail("downloaded again");
            }

            public void onDuplicate(FilePO file, File downFile) {
                duplicate[0] = downFile;
            }
        });
        again.checkAndDownload();
        // The duplicate callback runs before this line with no wait, so the check is expected to
        // finish inside checkAndDownload.
        assertEquals(downloaded[0].getCanonicalPath(), duplicate[0].getCanonicalPath());
    }

    @Test
    public void aFileTheServerDoesNotHaveEndsWithItsMessage() throws Exception {
        signInToKit("alice", "secret");
        // Rewriting the "/1/" path segment to "/99/" makes the URL name a file the server does not
        // hold.
        String url = server.files.put("a.txt", "text/plain", new byte[]{1}).replace("/1/", "/99/");
        FileDownloadHelper helper = new FileDownloadHelper(app, url, null);
        helper.checkAndDownload();

        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The toast text is the missing-file message the helper shows when the server has no such
        // file.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        int identity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        assertNull(FileDBService.getInstance(app).queryFileByURL(identity, url));
        // A failed download must not leave a file under its name in the download root.
        assertFalse(new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), "a.txt").exists());
    }

    /** The progress the download notification shows (-1 when it shows none). */
    private int downloadProgress() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // A notification counts only if its maximum progress is exactly 100. This selects the
            // percentage-style download notification and skips any others that are shown.
            if (notification.extras.containsKey(Notification.EXTRA_PROGRESS_MAX)
                    && notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 100) {
                return notification.extras.getInt(Notification.EXTRA_PROGRESS);
            }
        }
        return -1;
    }
}
