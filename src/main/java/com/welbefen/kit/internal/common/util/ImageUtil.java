package com.welbefen.kit.internal.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Picture helpers of the kit.
 */
public class ImageUtil {

    /** A picture's address on the kit server made whole (see MXUrlUtils). */
    public static String inspectUrl(String url) {
        return MXUrlUtils.inspectUrl(url);
    }

    /**
     * The picture an ImageView shows, turned by the given degrees. Throws when the view shows
     * none.
     */
    public static Bitmap getBitmapFromImageView(View view, int degrees) {
        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable == null) {
            throw new IllegalStateException("the view shows no picture");
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        if (degrees % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
