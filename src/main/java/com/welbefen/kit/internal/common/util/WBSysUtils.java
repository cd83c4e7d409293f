package com.welbefen.kit.internal.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.io.IOException;
import java.net.HttpURLConnection;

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
}
