package com.welbefen.kit.internal.core.downloader;

/**
 * A screen's view of one file's download (set on the file with FilePO.setListener).
 */
public interface DownloaderListener {
    void start();

    /** Bytes received so far of the total (0 when the server did not say). */
    void progress(long downloadSize, long totalSize);

    void completed();

    void error(String message);
}
