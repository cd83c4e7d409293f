package com.welbefen.kit.internal;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;

/**
 * The kit's constants.
 */
public class Constant {

    /** How the small pictures of shared links and articles load: a placeholder until they come. */
    public static final RequestOptions ARTICLE_SMALL_OPTIONS = new RequestOptions()
            .placeholder(R.drawable.mx_image_placeholder).error(R.drawable.mx_image_placeholder);
}
