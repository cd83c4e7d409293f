package com.welbefen.kit.internal.common.bean;

import java.io.File;
import java.io.Serializable;
import com.welbefen.kit.internal.common.util.FileType;

/**
 * A file sent in a multipart request, under its form field (formId) and file name.
 */
public class UploadFile implements Serializable {

    private static final long serialVersionUID = 1L;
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

    /** The file under its own name, sent in the kit's upload fields ("[uploading][]data"). */
    public UploadFile(File file) {
        this(file, null, file.getName());
    }

    /** The file under the given name, sent in the kit's upload fields. */
    public UploadFile(String fileName, File file) {
        this(file, null, fileName);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private FileType fileType;
    private String imageUris;
    private String imageThumbnailUris;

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
