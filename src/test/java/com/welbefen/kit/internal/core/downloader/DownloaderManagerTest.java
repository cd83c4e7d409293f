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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestCase;

/**
 * The download manager's downloads of chat files: progress, the stored file and its record, and a
 * file the server does not have.
 */
public class DownloaderManagerTest extends AppTestCase {

    private final List<String> events = new ArrayList<String>();
    private final long[] progress = new long[2];

    private FilePO file(String name, String url) {
        FilePO file = new FilePO();
        file.setName(name);
        file.setDownload_url(url);
        file.setListener(new DownloaderListener() {
            public void start() {
                events.add("start");
            }

            public void progress(long downloadSize, long totalSize) {
                progress[0] = downloadSize;
                progress[1] = totalSize;
            }

            public void completed() {
                events.add("completed");
            }

            public void error(String message) {
                events.add("error");
            }
        });
        return file;
    }

    private static String storePath() {
        return MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + File.separator;
    }

    private void waitFor(final String event) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    @Test
    public void aDownloadShowsProgressAndEndsStoredAndRecorded() throws Exception {
        signInToKit("alice", "secret");
        byte[] content = new byte[64 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        String url = server.files.put("周报.docx", "application/msword", content);
        server.files.holdNextHalfway();
        FilePO file = file("周报.docx", url);
        DownloaderManager manager = DownloaderManager.getInstance(app);
        manager.startDownload(file, storePath());
        assertEquals("文件开始下载", ShadowToast.getTextOfLatestToast());

        // Halfway through, the file's view sees the progress and the file is being downloaded.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return progress[0] > 0 && progress[0] < progress[1];
            }
        });
        assertEquals(content.length, progress[1]);
        assertEquals(FileStatus.DOWNLOADING, manager.getFileStauts(file));
        server.files.release();
        waitFor("completed");

        File stored = new File(storePath(), "周报.docx");
        assertArrayEquals(content, Files.readAllBytes(stored.toPath()));
        assertEquals(FileStatus.DOWNLOADED, manager.getFileStauts(file));
        int identity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        FilePO record = FileDBService.getInstance(app).queryFileByURL(identity, url);
        assertEquals(stored.getCanonicalPath(), record.getLocal_file_path());
        assertEquals("application/msword", record.getContent_type());
    }

    @Test
    public void aFileTheServerDoesNotHaveEndsWithItsMessage() throws Exception {
        signInToKit("alice", "secret");
        String url = server.files.put("b.txt", "text/plain", new byte[]{1}).replace("/1/", "/99/");
        FilePO file = file("b.txt", url);
        DownloaderManager manager = DownloaderManager.getInstance(app);
        manager.startDownload(file, storePath());
        waitFor("error");

        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(FileStatus.UNDOWNLOAD, manager.getFileStauts(file));
        int identity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        assertNull(FileDBService.getInstance(app).queryFileByURL(identity, url));
    }
}
