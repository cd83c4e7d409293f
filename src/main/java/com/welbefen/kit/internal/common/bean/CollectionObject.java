package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A file the user collected (favourites): the file's addresses, name, size and type, who sent it
 * and when (created_at: milliseconds as text).
 */
public class CollectionObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private int file_id;
    private String file_name;
    private long file_size;
    private String content_type;
    private String download_url;
    private String thumbnail_url;
    private String owa_url;
    private String created_at;
    private int sender_id;

    public int getFile_id() {
        return file_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public long getFile_size() {
        return file_size;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    /** The address of the file's online preview (absolute, or a path on the kit server). */
    public String getOwa_url() {
        return owa_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getSender_id() {
        return sender_id;
    }
}
