package com.welbefen.kit.internal.core.downloader;

import com.welbefen.kit.api.bean.MXError;

/**
 * The steps of a DownloadTask, reported on the main thread.
 */
public interface DownloadTaskListener {
    void preDownload(DownloadTask task);

    void updateProcess(DownloadTask task);

    void finishDownload(DownloadTask task);

    /** error is null when the failure has no message of its own. */
    void errorDownload(DownloadTask task, MXError error);

    void cancelDownload(DownloadTask task);
}
