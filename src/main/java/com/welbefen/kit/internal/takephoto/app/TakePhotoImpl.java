/*
 * Opens the camera app, which writes to an address the caller supplies. When the result arrives,
 * the picture is copied into a file in the kit's cache and reported as success, failure or cancel.
 * The address is kept across activity recreation through onSaveInstanceState and onCreate, so
 * those two calls must be forwarded along with onActivityResult.
 */
package com.welbefen.kit.internal.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TakePhoto over the camera app: the picture it writes to the given address is copied to a file
 * of the kit's cache, which the listener gets. The address outlives the activity being made again
 * while the camera is in front.
 */
public class TakePhotoImpl implements TakePhoto {
    /**
     * onActivityResult reacts only to results carrying this code.
     */
    static final int REQUEST_CAPTURE = 1004;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        // Kept so that onActivityResult can read the picture from it and onSaveInstanceState can
        // save it.
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // These flags let the camera app read and write the content address it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // When no camera app exists, nothing is started and the listener gets a failure with a
            // null result.
            listener.takeFail(null, activity.getString(R.string.mx_circle_no_camera));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a first creation there is no bundle, so the current address stays as it is.
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores null when no capture was started.
        outState.putParcelable("outPutUri", outPutUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // Any result other than RESULT_OK, including a plain back press, counts as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        // The copy is named by the current time in milliseconds, for example capture_123.jpg when
        // that time is 123.
        File copy = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), "capture_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = activity.getContentResolver().openInputStream(outPutUri);
            try {
                OutputStream out = new FileOutputStream(copy);
                try {
                    // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // The nested finally blocks close both streams even when the copy fails
                    // partway.
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            // Runtime errors are reported the same way as I/O errors; String.valueOf turns a
            // missing message into the text "null".
            listener.takeFail(null, String.valueOf(e.getMessage()));
            return;
        }
        // Success is reported only after the whole copy is written, and the result holds exactly
        // that one file.
        listener.takeSuccess(TResult.of(TImage.of(copy.getAbsolutePath())));
    }
}
