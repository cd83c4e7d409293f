package com.welbefen.kit.internal.common.view.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Opens CropImageActivity on a picture: the user crops it and the result is written to the
 * destination; the activity hears of it under the request code (REQUEST_CROP unless given).
 */
public class Crop {
    public static final int REQUEST_CROP = 6709;
    static final String ASPECT_X = "aspect_x";
    static final String ASPECT_Y = "aspect_y";

    private final Intent cropIntent = new Intent();

    private Crop(Uri source, Uri destination) {
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /** The crop is a square. */
    public Crop asSquare() {
        cropIntent.putExtra(ASPECT_X, 1);
        cropIntent.putExtra(ASPECT_Y, 1);
        return this;
    }

    public void start(Activity activity) {
        start(activity, REQUEST_CROP);
    }

    public void start(Activity activity, int requestCode) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, requestCode);
    }
}
