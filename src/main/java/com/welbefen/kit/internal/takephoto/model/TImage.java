/*
 * Holds the path of one picture file and cannot change after creation; instances come only from
 * of(). Being Serializable, it can travel in a Bundle.
 */
package com.welbefen.kit.internal.takephoto.model;

import java.io.Serializable;

/**
 * A picture taken: the file it is in.
 */
public class TImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String originalPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String originalPath) {
        return new TImage(originalPath);
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
