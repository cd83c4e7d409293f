package com.welbefen.kit.internal.common.util;

/**
 * Where a file stands: not downloaded, downloading, or downloaded.
 */
public enum FileStatus {
    UNDOWNLOAD, DOWNLOADING, DOWNLOADED
}
