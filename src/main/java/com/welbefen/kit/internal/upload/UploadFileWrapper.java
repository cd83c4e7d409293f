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

    public void setProgress(int progress) {
        this.progress = progress;
    }
    private boolean sync_transform;
    private String doneKey;

    /** Whether the server is to make the file's preview (a picture's thumbnail) before it answers. */
    public boolean isSync_transform() {
        return sync_transform;
    }

    public void setSync_transform(boolean sync_transform) {
        this.sync_transform = sync_transform;
    }

    public void setDoneKey(String doneKey) {
        this.doneKey = doneKey;
    }
}
