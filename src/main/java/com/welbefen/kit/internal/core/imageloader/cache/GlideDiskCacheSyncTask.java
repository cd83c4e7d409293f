package com.welbefen.kit.internal.core.imageloader.cache;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

/**
 * Finds a picture's file in Glide's disk cache, without fetching it. Blocks: call it off the main
 * thread.
 */
public class GlideDiskCacheSyncTask {

    /** The cached file of the picture at this address, or null when it was never loaded. */
    public static File getImageCacheFile(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Glide.with(context.getApplicationContext())
                    .downloadOnly()
                    .load(ImageLoader.checkModel(url))
                    .apply(new RequestOptions().onlyRetrieveFromCache(true))
                    .submit()
                    .get();
        } catch (Exception e) {
            MXLog.log("glide", "no cached file for {}", url);
            return null;
        }
    }
}
