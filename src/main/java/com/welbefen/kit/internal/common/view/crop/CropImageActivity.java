/*
 * Crops a picture that Crop sent over: the source URI comes from the intent data and the
 * proportions from the aspect extras. onCreate decodes and centre-crops the picture once and keeps
 * the result in a field for save. If the picture can't be read, a toast is shown and the activity
 * finishes as cancelled. "Done" writes that bitmap to the EXTRA_OUTPUT URI; the back button
 * cancels.
 */
package com.welbefen.kit.internal.common.view.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the middle of a picture in the crop's proportions (the whole picture when none are
 * given); "done" writes it (JPEG) to the destination and hands the destination back.
 */
public class CropImageActivity extends BaseActivity {
    /**
     * Set only in onCreate; the buttons are wired only after it is known to be non-null, so save
     * can use it.
     */
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_crop_image_activity);
        // Missing aspect extras default to 0, which makes crop return the whole decoded picture.
        cropped = crop(getIntent().getData(), getIntent().getIntExtra(Crop.ASPECT_X, 0), getIntent().getIntExtra(Crop.ASPECT_Y, 0));
        if (cropped == null) {
            WBSysUtils.toast(this, R.string.mx_circle_image_unreadable, Toast.LENGTH_SHORT);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.mx_crop_image)).setImageBitmap(cropped);
        // The left title button cancels without writing anything.
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.title_right_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Takes the full width and derives the height from the ratio, falling back to the full height
     * when that is too tall; for example, a 400×300 picture at 1:1 gives height 400 > 300, so
     * 300×300 at x offset 50 and y offset 0.
     */
    private Bitmap crop(Uri source, int aspectX, int aspectY) {
        Bitmap bitmap;
        try {
            InputStream in = getContentResolver().openInputStream(source);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // Closed in finally, so the stream is released even when decoding throws.
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            MXLog.e("CropImageActivity", e);
            return null;
        }
        // decodeStream yields null for data that is not an image; that null is passed through
        // unchanged.
        if (bitmap == null || aspectX <= 0 || aspectY <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        // Integer division truncates; for example, 16:9 on a 1000-wide picture gives 9000/16 =
        // 562.
        int height = width * aspectY / aspectX;
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height * aspectX / aspectY;
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }

    private void save() {
        // The destination that Crop.of put in the intent.
        Uri destination = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            OutputStream out = getContentResolver().openOutputStream(destination);
            try {
                // JPEG at quality 90 on the 0–100 scale.
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            MXLog.e("CropImageActivity", e);
            WBSysUtils.toast(this, R.string.mx_circle_image_unreadable, Toast.LENGTH_SHORT);
            // On failure the activity stays open, so the user can press "done" again or cancel.
            return;
        }
        // The destination is returned under the same key, so the caller can read the file it
        // names.
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        finish();
    }
}
