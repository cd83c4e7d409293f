/*
 * Tests DownloaderManager downloading chat files into the kit's download root. startDownload shows
 * a start toast and runs the transfer. The test server holds it halfway, so the manager's per-file
 * status can be seen as downloading before the file is released and marked downloaded. The stored
 * bytes and the database record for the URL are then checked. A URL the server does not serve ends
 * with a toast, with the status back to not downloaded and no record written.
 */
package com.welbefen.kit.internal.core.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.core.service.FileDBService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestCase;

/**
 * The download manager's downloads of chat files: under way, the stored file and its record, and
 * a file the server does not have.
 */
public class DownloaderManagerTest extends AppTestCase {

    /**
     * Only the name and the download URL are set. The stored file is named after the name and its
     * record is keyed by the URL.
     */
    private static FilePO file(String name, String url) {
        FilePO file = new FilePO();
        file.setName(name);
        file.setDownload_url(url);
        return file;
    }

    /**
     * Polls getFileStauts until it reports the given status for this file.
     */
    private static void waitFor(final DownloaderManager manager, final FilePO file, final FileStatus status) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return manager.getFileStauts(file) == status;
            }
        });
    }

    /**
     * The trailing separator lets startDownload append the file name directly to this folder.
     */
    private static String storePath() {
        return MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + File.separator;
    }

    @Test
    public void aDownloadIsUnderWayThenEndsStoredAndRecorded() throws Exception {
        signInToKit("alice", "secret");
        byte[] content = new byte[64 * 1024];
        for (int i = 0; i < content.length; i++) {
            // Each byte is (i * 7) truncated to a byte, so a partial or reordered copy does not
            // match.
            content[i] = (byte) (i * 7);
        }
        String url = server.files.put("周报.docx", "application/msword", content);
        // Holding the transfer halfway keeps the status at downloading long enough to be seen.
        server.files.holdNextHalfway();
        FilePO file = file("周报.docx", url);
        DownloaderManager manager = DownloaderManager.getInstance(app);
        manager.startDownload(file, storePath());
        // The start toast is checked with no wait, so it is shown during the startDownload call
        // itself.
        assertEquals("文件开始下载", ShadowToast.getTextOfLatestToast());

        // Halfway through, the file is being downloaded.
        waitFor(manager, file, FileStatus.DOWNLOADING);
        server.files.release();
        // The downloaded status is reached only after the held transfer is released and finishes.
        waitFor(manager, file, FileStatus.DOWNLOADED);

        File stored = new File(storePath(), "周报.docx");
        assertArrayEquals(content, Files.readAllBytes(stored.toPath()));
        int identity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        FilePO record = FileDBService.getInstance(app).queryFileByURL(identity, url);
        // The record's local path is compared with the canonical path of the file in the download
        // root.
        assertEquals(stored.getCanonicalPath(), record.getLocal_file_path());
        assertEquals("application/msword", record.getContent_type());
    }

    @Test
    public void aFileTheServerDoesNotHaveEndsWithItsMessage() throws Exception {
        signInToKit("alice", "secret");
        // Rewriting the "/1/" path segment to "/99/" makes the URL name a file the server does not
        // hold.
        String url = server.files.put("b.txt", "text/plain", new byte[]{1}).replace("/1/", "/99/");
        FilePO file = file("b.txt", url);
        DownloaderManager manager = DownloaderManager.getInstance(app);
        manager.startDownload(file, storePath());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "文件不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // A failed download leaves the file's status at not downloaded, so it can be started
        // again, and no record is written.
        assertEquals(FileStatus.UNDOWNLOAD, manager.getFileStauts(file));
        int identity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        assertNull(FileDBService.getInstance(app).queryFileByURL(identity, url));
    }
}
