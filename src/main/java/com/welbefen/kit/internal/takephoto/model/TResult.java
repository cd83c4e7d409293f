/*
 * Collects the pictures a request produced; of() builds a result holding exactly the one image it
 * is given.
 */
package com.welbefen.kit.internal.takephoto.model;

import java.util.ArrayList;

/**
 * The pictures a TakePhoto request gave.
 */
public class TResult {
    private final ArrayList<TImage> images = new ArrayList<TImage>();

    public static TResult of(TImage image) {
        TResult result = new TResult();
        result.images.add(image);
        return result;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this result.
     */
    public ArrayList<TImage> getImages() {
        return images;
    }
}
