/*
 * Downloads one FilePO's file on a background thread through a DefaultDownloader that writes it
 * into the store folder under the file's name. Each stage is relayed to a DownloadTaskListener on
 * the main thread. The constructor checks the address and wires the downloader's callbacks into
 * this task. doInBackground keeps any DownloadException, and onPostExecute then either reports the
 * error or fills in the file's local path and size before reporting the finish.
 */
package com.welbefen.kit.internal.core.downloader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.assist.DefaultDownloader;
import com.welbefen.kit.internal.common.bean.FilePO;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one kit file (FilePO) into a folder (storePath, ending with a separator) under the
 * file's name, and reports each step to its listener on the main thread: start, the bytes
 * received so far, the end (the file's local path and size are then set on the FilePO), an error
 * or a cancel.
 */
public class DownloadTask extends AsyncTask<Void, Long, File> {

    /**
     * The record being fetched; onPostExecute writes the local path and size into this same
     * object, so the listener reads them from it.
     */
    private final FilePO filePO;
    private final DownloadTaskListener listener;
    private final DefaultDownloader downloader;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean needSaveDB;
    /**
     * Set on the background thread when startDownload throws, and read in onPostExecute to build
     * the error; it stays null on success.
     */
    private DownloadException failure;

    /** Throws when the file's download address is no address. */
    public DownloadTask(Context context, FilePO filePO, String storePath, DownloadTaskListener listener)
            throws MalformedURLException {
        this.filePO = filePO;
        this.listener = listener;
        String url = filePO.getDownload_url();
        // An empty or null address fails at construction, before the task runs. For an address
        // starting with http, building a URL throws on bad syntax; other addresses pass unchecked.
        if (TextUtils.isEmpty(url)) {
            throw new MalformedURLException("no download address");
        }
        if (url.startsWith("http")) {
            new URL(url);
        }
        downloader = new DefaultDownloader(new File(storePath), filePO.getName(), new DefaultDownloader.DownloadListener() {
            @Override
            public void onDownloadStart(FilePO downloadFile) {
                // A content type the record already had is kept; only a blank one is filled from
                // the downloader's.
                if (TextUtils.isEmpty(DownloadTask.this.filePO.getContent_type())) {
                    DownloadTask.this.filePO.setContent_type(downloadFile.getContent_type());
                }
            }

            @Override
            public void onDownloading(long progress, boolean acceptRanges) {
                // Runs on the background thread; AsyncTask hands the value to onProgressUpdate on
                // the main thread.
                publishProgress(progress);
            }

            @Override
            public void onDownloadComplete(File downloadedFile) {
            }
        });
        downloader.setContext(context);
    }

    public FilePO getFilePO() {
        return filePO;
    }

    public long getDownloadSize() {
        return downloader.getDownloadSize();
    }

    public long getTotalSize() {
        return downloader.getTotalSize();
    }

    public boolean isNeedSaveDB() {
        return needSaveDB;
    }

    public void setNeedSaveDB(boolean needSaveDB) {
        this.needSaveDB = needSaveDB;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.preDownload(this);
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        try {
            return downloader.startDownload(filePO.getDownload_url(), null);
        } catch (DownloadException e) {
            failure = e;
            return null;
        }
    }

    /**
     * The published byte count is not passed on; the listener reads getDownloadSize and
     * getTotalSize from the task instead.
     */
    @Override
    protected void onProgressUpdate(Long... values) {
        if (listener != null) {
            listener.updateProcess(this);
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            if (listener != null) {
                // A failure here (connection, storage) has no message for the user.
                MXError error = failure == null || downloader.isCustomError() ? null
                        : new MXError(0, failure.getMessage());
                listener.errorDownload(this, error);
            }
            return;
        }
        try {
            // The canonical path resolves links and dot segments; when that lookup throws, the
            // absolute path is used instead.
            filePO.setLocal_file_path(file.getCanonicalPath());
        } catch (IOException e) {
            filePO.setLocal_file_path(file.getAbsolutePath());
        }
        // The size comes from the file on disk, not from the total the server reported.
        filePO.setSize(file.length());
        if (listener != null) {
            listener.finishDownload(this);
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled task reports
     * neither finish nor error.
     */
    @Override
    protected void onCancelled(File file) {
        if (listener != null) {
            listener.cancelDownload(this);
        }
    }
}
