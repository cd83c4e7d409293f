/*
 * Builds the header of a person's circle from mx_circle_header_view. The constructor inflates it
 * into this FrameLayout, keeps the background, avatar, name, publish entrance and empty note, and
 * wires three taps to an OnHeaderActionCallback set later through setCallback. updateUserInfo
 * fills in the name and pictures through ImageLoader. setupEntrance and showEmptyView toggle the
 * entrance and the note, and the two height getters report pixel sizes read from dimension
 * resources.
 */
package com.welbefen.kit.ui.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

/**
 * The top of a person's circle: the circle's picture with the person's name and picture over it,
 * the entrance for writing a message (the owner's circle only) and the note shown when the circle
 * has no messages. The top of the picture (the retract height) sits under the screen's title bar.
 */
public class CircleHeaderView extends FrameLayout {
    private final ImageView background;
    private final ImageView avatar;
    private final TextView name;
    private final View publish;
    private final View empty;
    /**
     * Null until setCallback is called, and taps before then are ignored.
     */
    private OnHeaderActionCallback callback;

    /**
     * Receives the three taps; each method gets the view that was tapped.
     */
    public interface OnHeaderActionCallback {
        void onBackgroundClick(View v);

        void onAvatarClick(View v);

        void onPublishClick(View v);
    }

    public CircleHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.mx_circle_header_view, this);
        background = (ImageView) findViewById(R.id.mx_circle_header_bg);
        avatar = (ImageView) findViewById(R.id.mx_circle_header_avatar);
        name = (TextView) findViewById(R.id.mx_circle_header_name);
        publish = findViewById(R.id.mx_circle_header_publish);
        empty = findViewById(R.id.mx_circle_header_empty);
        // Each listener reads the callback field at tap time, so setCallback may be called any
        // time after construction and replaces the earlier callback.
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBackgroundClick(v);
                }
            }
        });
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAvatarClick(v);
                }
            }
        });
        publish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPublishClick(v);
                }
            }
        });
    }

    public void setCallback(OnHeaderActionCallback callback) {
        this.callback = callback;
    }

    public void updateUserInfo(String userName, String avatarUrl, String backgroundUrl) {
        name.setText(userName);
        // The avatar always loads, and the default avatar icon shows while it loads or if loading
        // fails.
        ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(avatarUrl), avatar, new RequestOptions()
                .placeholder(R.drawable.mx_default_icon_avatar).error(R.drawable.mx_default_icon_avatar));
        // With a null or empty background URL no load starts, so the background keeps what it
        // showed before: the layout's picture or an earlier load.
        if (!TextUtils.isEmpty(backgroundUrl)) {
            ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(backgroundUrl), background, new RequestOptions()
                    .centerCrop().placeholder(R.drawable.mx_circle_default_background).error(R.drawable.mx_circle_default_background));
        }
    }

    /** The entrance for writing a message shows in the owner's circle only. */
    public void setupEntrance(boolean isSelf) {
        publish.setVisibility(isSelf ? VISIBLE : GONE);
    }

    public void showEmptyView(boolean show) {
        empty.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Both heights are dimension resources converted to pixels for the current screen density.
     */
    public int getImageHeight() {
        return getResources().getDimensionPixelSize(R.dimen.mx_circle_header_image_height);
    }

    public int getRetractHeight() {
        return getResources().getDimensionPixelSize(R.dimen.mx_circle_header_retract_height);
    }
}
