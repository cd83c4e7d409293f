package com.welbefen.kit.internal.common.view;

import android.text.style.URLSpan;

/**
 * A text view that tells the space below its last line and the links it shows.
 */
public interface IGetLineSpaceExtra {

    /** The extra space below the last line, in pixels. */
    int getSpaceExtra();

    URLSpan[] getUrls();
}
