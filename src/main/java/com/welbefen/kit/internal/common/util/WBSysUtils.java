package com.welbefen.kit.internal.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

    /** Now, written in the given pattern (e.g. "MM-dd HH:mm"). */
    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /** Keeps the object (Serializable) in the app's files under the key, for readObj. */
    public static void saveObj(String key, Object obj) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(objFile(key)));
            out.writeObject(obj);
        } catch (IOException e) {
            MXLog.e("WBSysUtils", e);
        } finally {
            close(out);
        }
    }

    /** The object saveObj kept under the key, or null when there is none (or it can't be read). */
    public static Object readObj(String key) {
        File file = objFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            MXLog.e("WBSysUtils", e);
            return null;
        } finally {
            close(in);
        }
    }

    private static File objFile(String key) {
        File dir = new File(ContextProvider.getContext().getFilesDir(), "mx_objects");
        dir.mkdirs();
        return new File(dir, key);
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void toast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
