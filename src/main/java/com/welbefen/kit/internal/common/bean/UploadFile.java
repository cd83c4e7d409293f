package com.welbefen.kit.internal.common.bean;

import java.io.File;

/**
 * A file sent in a multipart request, under its form field (formId) and file name.
 */
public class UploadFile {
    private File file;
    private String formId;
    private String fileName;

    public UploadFile(File file, String formId, String fileName) {
        this.file = file;
        this.formId = formId;
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public String getFormId() {
        return formId;
    }

    public String getFileName() {
        return fileName;
    }
}
