/*
 * A Glide RequestListener that writes one "glide" log line per load, tagged with the given name,
 * on either failure or success.
 */
package com.welbefen.kit.internal.core.imageloader.listener;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Logs a Glide load's outcome under a name; the load goes on as usual.
 */
public class LoggerRequestListener<R> implements RequestListener<R> {
    private final String name;

    public LoggerRequestListener(String name) {
        this.name = name;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        // Glide may pass a null exception; the message is then logged as null.
        MXLog.log("glide", "{} of {} failed: {}", name, model, e == null ? null : e.getMessage());
        // Returning false lets Glide go on to hand the failure to the target as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
        MXLog.log("glide", "{} of {} loaded from {}", name, model, dataSource);
        // Likewise false here, so the resource is still delivered to the target.
        return false;
    }
}
