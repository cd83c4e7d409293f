package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * One picture of the image viewer: its thumbnail, its normal-size and its original address, and
 * the chat message or kit file it belongs to.
 */
public class ImageUrl implements Serializable {
    private static final long serialVersionUID = 1L;

    private String thumbnailUrl;
    private String normalUrl;
    private String orignalUrl;
    private boolean original_image;
    private boolean upload;
    private int mxFileId;
    private int message_id;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getNormalUrl() {
        return normalUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.normalUrl = normalUrl;
    }

    public String getOrignalUrl() {
        return orignalUrl;
    }

    public void setOrignalUrl(String orignalUrl) {
        this.orignalUrl = orignalUrl;
    }

    /** Whether the sender sent the picture in its original size (the viewer offers to load it). */
    public boolean isOriginal_image() {
        return original_image;
    }

    /** Whether the picture is one the user is uploading (its load result is remembered). */
    public boolean isUpload() {
        return upload;
    }

    public int getMxFileId() {
        return mxFileId;
    }

    public int getMessage_id() {
        return message_id;
    }

    /** The key the picture's load result is kept under: its addresses together. */
    public String hashString() {
        return "image_url_" + String.valueOf((thumbnailUrl + "|" + normalUrl + "|" + orignalUrl).hashCode());
    }
}
