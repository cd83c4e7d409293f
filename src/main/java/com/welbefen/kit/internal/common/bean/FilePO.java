/*
 * A serializable, mutable record of one kit file, filled and read through plain getters and
 * setters that do no checks. The download fields say where the file comes from, and
 * local_file_path says where a copy is kept. getListener returns null, so any code that asks this
 * record for a DownloaderListener must accept null.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.core.downloader.DownloaderListener;

import java.io.Serializable;

/**
 * A file of the kit: where it is downloaded from, its name, size and type, and where it is kept
 * once downloaded.
 */
public class FilePO implements Serializable {
    /**
     * Kept fixed so that records stored in serialized form still read back after fields change.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String download_url;
    private String thumbnail_url;
    private long size;
    private String content_type;
    /**
     * No setter is declared, so this keeps whatever value the object was built or deserialized
     * with.
     */
    private String original_type;
    private String local_file_path;
    /**
     * created_at is kept as text while download_at is a long; neither is converted or checked
     * here.
     */
    private String created_at;
    private int creator_id;
    private long download_at;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getOriginal_type() {
        return original_type;
    }

    public String getLocal_file_path() {
        return local_file_path;
    }

    public void setLocal_file_path(String local_file_path) {
        this.local_file_path = local_file_path;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public long getDownload_at() {
        return download_at;
    }

    public void setDownload_at(long download_at) {
        this.download_at = download_at;
    }

    /** No screen here follows a download through a listener. */
    public DownloaderListener getListener() {
        // Callers that register progress callbacks must check for null first.
        return null;
    }
}
