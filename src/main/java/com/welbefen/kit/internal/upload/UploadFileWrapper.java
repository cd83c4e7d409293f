package com.welbefen.kit.internal.upload;

import com.welbefen.kit.internal.common.bean.UploadFile;

/**
 * A file on its way to the kit server (HttpFileUploader) and, once there, the key the server
 * knows it by ("uploaded_file:<id>").
 */
public class UploadFileWrapper {
    private final UploadFile uploadFile;
    private boolean sync_transform;
    private String doneKey;

    public UploadFileWrapper(UploadFile uploadFile) {
        this.uploadFile = uploadFile;
    }

    public UploadFile getUploadFile() {
        return uploadFile;
    }

    /** Whether the server is to make the file's preview (a picture's thumbnail) before it answers. */
    public boolean isSync_transform() {
        return sync_transform;
    }

    public void setSync_transform(boolean sync_transform) {
        this.sync_transform = sync_transform;
    }

    public String getDoneKey() {
        return doneKey;
    }

    public void setDoneKey(String doneKey) {
        this.doneKey = doneKey;
    }
}
