/*
 * Fills the shared image layout for the image and video holders. bind picks a thumbnail address,
 * resets the view to the placeholder, asks the shared ImageLoader to load the address, and shows
 * or hides the length label by the video flag.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

/**
 * An image's or a video's row, as the sent and received holders show it: its thumbnail (the
 * preview when it has none) and, for a video, its length.
 */
final class MediaRow {
    /**
     * One static set of Glide options serves every row, with the same drawable while loading and
     * on error.
     */
    private static final RequestOptions OPTIONS = new RequestOptions()
            .placeholder(R.drawable.mx_image_placeholder).error(R.drawable.mx_image_placeholder);
    private final ImageView image;
    private final TextView duration;

    MediaRow(View view) {
        image = (ImageView) view.findViewById(R.id.message_image);
        duration = (TextView) view.findViewById(R.id.video_duration);
    }

    void bind(ConversationMessage message, boolean video) {
        // The thumbnail address comes first; the preview address is used only when the thumbnail
        // address is null or empty.
        String thumbnail = TextUtils.isEmpty(message.getThumbnail_url()) ? message.getOpen_preview_url() : message.getThumbnail_url();
        image.setImageResource(R.drawable.mx_image_placeholder);
        // When both addresses are empty, no load starts and the placeholder stays.
        if (!TextUtils.isEmpty(thumbnail)) {
            ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(thumbnail), image, OPTIONS);
        }
        if (video) {
            int seconds = message.getDuration();
            // Integer division and remainder split the seconds, so 125 gives "2:05"; the text is
            // set only for videos.
            duration.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        }
        duration.setVisibility(video ? View.VISIBLE : View.GONE);
    }
}
