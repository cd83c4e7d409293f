package com.welbefen.kit.internal.upload;

import com.welbefen.kit.internal.common.bean.UploadFile;

/**
 * A file being uploaded and how far its upload is (0 to 100).
 */
public class UploadFileWrapper {
    private final UploadFile uploadFile;
    private int progress;

    public UploadFileWrapper(UploadFile uploadFile) {
        this.uploadFile = uploadFile;
    }

    public UploadFile getUploadFile() {
        return uploadFile;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
