package com.welbefen.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image as a circle: the image is scaled to cover the largest circle
 * that fits inside the padding (center crop) and everything outside that circle stays clear.
 * Used for user avatars.
 */
public class RoundImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    /** The drawable the cached bitmap was made from, and that bitmap. */
    private Drawable bitmapSource;
    private Bitmap bitmap;
    /** True when the bitmap was drawn here (not taken from a BitmapDrawable). */
    private boolean ownBitmap;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap source = bitmapOf(drawable, width, height);
        if (source == null) {
            return;
        }
        float diameter = Math.min(width, height);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // Center crop the bitmap onto the circle's square.
        float scale = Math.max(diameter / source.getWidth(), diameter / source.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(cx - source.getWidth() * scale / 2f,
                cy - source.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        paint.setAlpha(getImageAlpha());
        paint.setColorFilter(getColorFilter());
        canvas.drawCircle(cx, cy, diameter / 2f, paint);
    }

    /**
     * The drawable as a bitmap: a BitmapDrawable's own one, else the drawable drawn once at its
     * size (or the view's size when it has none) and kept until the drawable changes.
     */
    private Bitmap bitmapOf(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap own = ((BitmapDrawable) drawable).getBitmap();
            if (own != null && !own.isRecycled()) {
                return own;
            }
            return null;
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        if (drawable == bitmapSource && bitmap != null && !bitmap.isRecycled()
                && bitmap.getWidth() == w && bitmap.getHeight() == h) {
            return bitmap;
        }
        releaseBitmap();
        Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        bitmapSource = drawable;
        bitmap = drawn;
        ownBitmap = true;
        return drawn;
    }

    /** Frees the bitmap drawn here, if any. */
    private void releaseBitmap() {
        if (ownBitmap && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        bitmapSource = null;
        ownBitmap = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The cached bitmap belongs to the old drawable.
        releaseBitmap();
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseBitmap();
    }
}
