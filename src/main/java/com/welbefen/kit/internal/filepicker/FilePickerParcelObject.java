/*
 * Carries the picker's selection across an Intent as a Parcelable. The public constructor fills it
 * on the sending side, writeToParcel flattens it, and CREATOR rebuilds it through the private
 * Parcel constructor. The four string lists, the two flag arrays and the thumbnail list are read
 * by index, so they are meant to line up entry by entry.
 */
package com.welbefen.kit.internal.filepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The files picked in FilePickerActivity, as its result: index-aligned lists of path, name,
 * original type and download url, and which of them are pictures and videos.
 */
public class FilePickerParcelObject implements Parcelable {

    public List<String> filePaths;
    public List<String> fileNames;
    public List<String> fileOrignTypes;
    public List<String> fileDownloadUrls;
    public boolean[] image;
    public boolean[] video;
    public int count;
    public List<String> thumbnailPaths;
    public int source;

    /**
     * Keeps the given lists and arrays themselves rather than copies, so changes the caller makes
     * afterwards show in this object until it is written to a parcel.
     */
    public FilePickerParcelObject(List<String> filePaths, List<String> fileNames, List<String> fileOrignTypes,
                                  List<String> fileDownloadUrls, boolean[] image, boolean[] video, int count,
                                  List<String> thumbnailPaths, int source) {
        this.filePaths = filePaths;
        this.fileNames = fileNames;
        this.fileOrignTypes = fileOrignTypes;
        this.fileDownloadUrls = fileDownloadUrls;
        this.image = image;
        this.video = video;
        this.count = count;
        this.thumbnailPaths = thumbnailPaths;
        this.source = source;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field in
     * one without the other shifts every later read onto the wrong field.
     */
    private FilePickerParcelObject(Parcel in) {
        filePaths = in.createStringArrayList();
        fileNames = in.createStringArrayList();
        fileOrignTypes = in.createStringArrayList();
        fileDownloadUrls = in.createStringArrayList();
        image = in.createBooleanArray();
        video = in.createBooleanArray();
        count = in.readInt();
        thumbnailPaths = in.createStringArrayList();
        source = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(filePaths);
        out.writeStringList(fileNames);
        out.writeStringList(fileOrignTypes);
        out.writeStringList(fileDownloadUrls);
        out.writeBooleanArray(image);
        out.writeBooleanArray(video);
        out.writeInt(count);
        out.writeStringList(thumbnailPaths);
        out.writeInt(source);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild the object on the receiving side.
     */
    public static final Creator<FilePickerParcelObject> CREATOR = new Creator<FilePickerParcelObject>() {
        @Override
        public FilePickerParcelObject createFromParcel(Parcel in) {
            return new FilePickerParcelObject(in);
        }

        @Override
        public FilePickerParcelObject[] newArray(int size) {
            return new FilePickerParcelObject[size];
        }
    };
}
