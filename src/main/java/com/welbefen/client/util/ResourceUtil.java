package com.welbefen.client.util;

import android.content.Context;

/**
 * The app shell's view of its package.
 */
public class ResourceUtil {

    /** The app's version code, 0 when the package manager does not know it. */
    public static int getVerCode(Context context) {
        return com.welbefen.kit.utils.ResourceUtil.getVerCode(context);
    }
}
