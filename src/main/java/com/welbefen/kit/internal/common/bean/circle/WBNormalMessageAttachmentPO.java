package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A file attached to a circle message; the image viewer reads its kit file id. Its name, type and
 * addresses are the kit server's.
 */
public class WBNormalMessageAttachmentPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String name;
    private String content_type;
    private String download_url;
    private String thumbnail_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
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

    /** Whether the file is a picture. */
    public boolean isImage() {
        return content_type != null && content_type.startsWith("image/");
    }
}
