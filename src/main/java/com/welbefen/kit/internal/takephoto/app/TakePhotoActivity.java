/*
 * Connects the activity lifecycle to a TakePhoto so a capture survives the activity being rebuilt.
 * Results are delivered back to this class's listener methods, which subclasses override.
 */
package com.welbefen.kit.internal.takephoto.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.takephoto.model.TResult;

/**
 * Base of the kit's screens that take pictures: getTakePhoto() opens the camera and the picture
 * comes to takeSuccess.
 */
public class TakePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener {
    private TakePhoto takePhoto;

    /**
     * Created lazily, so any lifecycle method can reach the same instance regardless of call
     * order.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera's output address saved before the activity was rebuilt, so a picture
        // taken meanwhile can still be found.
        getTakePhoto().onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getTakePhoto().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; TakePhotoImpl ignores request codes other than its own, so a
        // subclass's other requests pass through untouched.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty here; subclasses override it to use the picture.
     */
    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // By default a failure only shows its message as a short toast.
        WBSysUtils.toast(this, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void takeCancel() {
    }
}
