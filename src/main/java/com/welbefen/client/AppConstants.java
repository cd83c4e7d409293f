package com.welbefen.client;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Image loading settings of the app shell, for the user avatars of the attendance and assessment
 * screens (universal-image-loader).
 */
public class AppConstants {

    /** How long an avatar fades in the first time it is shown (ms). */
    private static final int FADE_IN_MS = 500;

    /**
     * Shown while an avatar loads, when it has no address and when it fails: a light grey disc
     * (RoundImageView draws it round).
     */
    private static final Drawable AVATAR_STUB = new ColorDrawable(0xFFDDDDDD);

    /**
     * Small avatars: AVATAR_STUB while loading, for no address and on failure; kept in
     * memory and on disk, decoded as RGB_565 to save memory.
     */
    public static final DisplayImageOptions USER_AVATAR_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(AVATAR_STUB)
            .showImageForEmptyUri(AVATAR_STUB)
            .showImageOnFail(AVATAR_STUB)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * The large avatar at the top of a screen (head_pic): as USER_AVATAR_OPTIONS, but decoded in
     * full color (ARGB_8888).
     */
    public static final DisplayImageOptions USER_GESTURE_AVATAR_OPTIONS = new DisplayImageOptions.Builder()
            .cloneFrom(USER_AVATAR_OPTIONS)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /** Fades an image in the first time its address is shown; later showings appear at once. */
    public static final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /** The addresses already shown once. */
        private final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage == null || !(view instanceof ImageView)) {
                return;
            }
            if (displayedImages.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, FADE_IN_MS);
            }
        }
    }
}
