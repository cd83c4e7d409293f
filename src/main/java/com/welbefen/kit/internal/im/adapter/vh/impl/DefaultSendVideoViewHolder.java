package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;

import java.util.List;

/**
 * Binds a sent video: its thumbnail and its length.
 */
public final class DefaultSendVideoViewHolder extends SendVideoViewHolder {
    private static final RequestOptions OPTIONS = new RequestOptions()
            .placeholder(R.drawable.mx_image_placeholder).error(R.drawable.mx_image_placeholder);
    private ImageView image;
    private TextView duration;

    @Override
    public View createCurrentView(Context context) {
        View view = inflateRow(context, true, R.layout.mx_conversation_content_image);
        image = (ImageView) view.findViewById(R.id.message_image);
        duration = (TextView) view.findViewById(R.id.video_duration);
        return view;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        ConversationMessage message = messages.get(position);
        String thumbnail = TextUtils.isEmpty(message.getThumbnail_url()) ? message.getOpen_preview_url() : message.getThumbnail_url();
        image.setImageResource(R.drawable.mx_image_placeholder);
        if (!TextUtils.isEmpty(thumbnail)) {
            ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(thumbnail), image, OPTIONS);
        }
        int seconds = message.getDuration();
        duration.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        duration.setVisibility(View.VISIBLE);
        bindRow(context, position, messages, isMulSelectedOpen);
    }
}
