package com.welbefen.kit.internal.core.imageloader;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

/**
 * The kit's image loader (over Glide): pictures on the kit server are fetched with the signed-in
 * user's token.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView, RequestOptions options) {
        Glide.with(imageView.getContext()).load(checkModel(url)).apply(options).into(imageView);
    }

    /** Shows a drawable of the app's own. */
    public void displayImage(int drawableId, ImageView imageView, RequestOptions options) {
        Glide.with(imageView.getContext()).load(drawableId).apply(options).into(imageView);
    }

    /**
     * What Glide is to load for an address: a kit server address with the user's token as its
     * Authorization header, any other address (or a local file's) as it is.
     */
    public static Object checkModel(String url) {
        if (TextUtils.isEmpty(url) || ContextProvider.getContext() == null) {
            return url;
        }
        String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
        if (serverHost == null || !url.startsWith(serverHost) || !endsAtHostBoundary(url, serverHost)) {
            return url;
        }
        UserToken token = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getUserToken();
        if (token == null || token.getAccess_token() == null) {
            return url;
        }
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer " + token.getAccess_token())
                .build());
    }

    /** Whether the server host prefix of the address ends where the address's host part ends. */
    private static boolean endsAtHostBoundary(String url, String serverHost) {
        if (url.length() == serverHost.length() || serverHost.endsWith("/")) {
            return true;
        }
        char next = url.charAt(serverHost.length());
        return next == '/' || next == '?' || next == '#';
    }
}
