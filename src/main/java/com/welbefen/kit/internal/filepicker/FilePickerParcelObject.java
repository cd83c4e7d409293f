package com.welbefen.kit.internal.filepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The files picked in the file picker (their paths), handed on between screens.
 */
public class FilePickerParcelObject implements Parcelable {
    private final List<String> paths;

    public FilePickerParcelObject(List<String> paths) {
        this.paths = paths;
    }

    protected FilePickerParcelObject(Parcel in) {
        paths = new ArrayList<String>();
        in.readStringList(paths);
    }

    public List<String> getPaths() {
        return paths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(paths);
    }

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
