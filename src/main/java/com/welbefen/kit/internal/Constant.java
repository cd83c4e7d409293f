package com.welbefen.kit.internal;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;

/**
 * The kit's constants.
 */
public class Constant {

    /** The push connection's last state, as the MQTT client records it. */
    public static class LastMqttStatus {
        public static final int CONNECTED = 1;
        public static final int CONNECT_FAIL = 2;
        public static final int LOST = 3;
        public static final int SUBSCRIBEED = 4;
        public static final int SUBSCRIBE_FAIL = 5;
    }
    /** How the small pictures of shared links and articles load: a placeholder until they come. */
    public static final RequestOptions ARTICLE_SMALL_OPTIONS = new RequestOptions()
            .placeholder(R.drawable.mx_image_placeholder).error(R.drawable.mx_image_placeholder);
}
