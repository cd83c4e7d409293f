package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileType;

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

    private FileType fileType;
    private String imageUris;
    private String imageThumbnailUris;

    /** A file sent under its own name and the kit's shared form field. */
    public UploadFile(File file) {
        this(file, null, file.getName());
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    /** The picture's address on the device ("file://..."), for showing it while it uploads. */
    public String getImageUris() {
        return imageUris;
    }

    public void setImageUris(String imageUris) {
        this.imageUris = imageUris;
    }

    public String getImageThumbnailUris() {
        return imageThumbnailUris;
    }

    public void setImageThumbnailUris(String imageThumbnailUris) {
        this.imageThumbnailUris = imageThumbnailUris;
    }
}
