package com.welbefen.kit.internal.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welbefen.kit.internal.takephoto.model.TResult;

/**
 * Takes a picture with the device's camera for an activity, which hands it its results.
 */
public interface TakePhoto {
    /** Opens the camera, which writes the picture to outPutUri. */
    void onPickFromCapture(Uri outPutUri);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Takes back the camera's address that onSaveInstanceState kept, when the activity is made again. */
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
