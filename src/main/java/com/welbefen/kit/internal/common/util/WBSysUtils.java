package com.welbefen.kit.internal.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Random;

/**
 * System helpers of the kit.
 */
public class WBSysUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * (Re)starts the image loader so that its requests carry the stored token as a Bearer
     * header.
     */
    public static void setHeader2ImageLoader(final Context context) {
        final Context appContext = context.getApplicationContext();
        final UserToken token = MXPreferenceEngine.getInstance(appContext).getUserToken();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(appContext)
                .imageDownloader(new BaseImageDownloader(appContext) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        HttpURLConnection connection = super.createConnection(url, extra);
                        if (token != null && token.getAccess_token() != null) {
                            connection.setRequestProperty("Authorization", "Bearer " + token.getAccess_token());
                        }
                        return connection;
                    }
                })
                .build();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(configuration);
    }

    /** Shows a short message; callers on other threads get it shown on the main thread. */
    public static void toast(final Context context, final String message, final int duration) {
        if (context == null || message == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }

    public static void toast(Context context, int resId, int duration) {
        if (context != null) {
            toast(context, context.getString(resId), duration);
        }
    }

    /** Copies a file; false when it could not be read or written. */
    public static boolean copyFile(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Whether files may be saved to the cloud drive (the app's setting mx_cloud_disk_enable). */
    public static boolean isDisplaySaveToCloudDiskOption(Context context) {
        return ResourceUtil.getConfBoolean(context, "mx_cloud_disk_enable", false);
    }

    /** A random local id of the given length (digits and lower-case letters) for a message. */
    public static String getConversationMsgLocalId(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    /** Asks the user with a dialog of two buttons (OK and cancel). */
    public static void showSystemDialog(Context context, String title, String message,
                                        DialogInterface.OnClickListener positive,
                                        DialogInterface.OnClickListener negative, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positive)
                .setNegativeButton(android.R.string.cancel, negative)
                .setCancelable(cancelable)
                .show();
    }
}
