package com.welbefen.kit.internal.core.downloader;

/**
 * A download that failed: the message says why (the server's own message when it sent one).
 */
public class DownloadException extends Exception {
    private static final long serialVersionUID = 1L;

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
