/*
 * Backs a ListView of circle posts with one list that the owning screen edits through replaceAll,
 * addAll, remove, removeAll and sort. None of these calls notifyDataSetChanged, so the screen must
 * call it after changing the list. getView fills a recycled row from a MessagePO, builds the row's
 * strip of files and wires its taps. The avatar opens the sender's profile, praise calls the
 * message service, and delete, more and file taps are handed to the MessageChangeListener. After a
 * praise succeeds, the changed message is passed to messageDataChange so the screen can redraw.
 */
package com.welbefen.kit.internal.circle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBMessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a circle list, newest first once sorted: who posted, the text, the files (pictures
 * as thumbnails), when, and the praise, delete (own posts) and more actions. Praising is done
 * here; the other actions go to the screen's MessageChangeListener.
 */
public class MessageAdapter extends BaseAdapter {
    private final Context context;
    private final MessageChangeListener listener;
    /**
     * getMessages hands this list out directly, so edits made through it change what the rows
     * show.
     */
    private final List<MessagePO> messages = new ArrayList<MessagePO>();
    /**
     * Both image options show the placeholder while loading and after a failed load; the
     * attachment thumbnails are also cropped to fill their square.
     */
    private final RequestOptions avatarOptions = new RequestOptions()
            .placeholder(R.drawable.mx_default_icon_avatar)
            .error(R.drawable.mx_default_icon_avatar);
    private final RequestOptions imageOptions = new RequestOptions()
            .placeholder(R.drawable.mx_circle_image_placeholder)
            .error(R.drawable.mx_circle_image_placeholder)
            .centerCrop();

    public MessageAdapter(Context context, MessageChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The list itself (not a copy). */
    public List<MessagePO> getMessages() {
        return messages;
    }

    /**
     * A null list just empties the adapter.
     */
    public void replaceAll(List<MessagePO> list) {
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
    }

    public void addAll(int index, List<MessagePO> list) {
        // The index is capped at the list size, so index 10 with 3 messages appends at position 3
        // instead of throwing.
        messages.addAll(Math.min(index, messages.size()), list);
    }

    public void remove(MessagePO message) {
        messages.remove(message);
    }

    public void removeAll(List<MessagePO> list) {
        messages.removeAll(list);
    }

    /** Newest (highest id) first. */
    public void sort() {
        Collections.sort(messages, new Comparator<MessagePO>() {
            @Override
            public int compare(MessagePO lhs, MessagePO rhs) {
                // Subtracting the ids puts a larger id first: for ids 7 and 12 this returns 12 - 7
                // = 5, so the message with id 12 comes before the one with id 7.
                return rhs.getMessageItemPO().getId() - lhs.getMessageItemPO().getId();
            }
        });
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The message id serves as the row id.
        return messages.get(position).getMessageItemPO().getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Rows are recycled: the holder is built once per inflated row and reused. Every field and
        // listener below must therefore be set again on each bind, or a row would keep the
        // previous message's state.
        if (view == null) {
            view = View.inflate(context, R.layout.mx_circle_message_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.mx_circle_item_avatar);
            holder.name = (TextView) view.findViewById(R.id.mx_circle_item_name);
            holder.body = (TextView) view.findViewById(R.id.mx_circle_item_body);
            holder.attachments = (LinearLayout) view.findViewById(R.id.mx_circle_item_attachments);
            holder.time = (TextView) view.findViewById(R.id.mx_circle_item_time);
            holder.praise = (TextView) view.findViewById(R.id.mx_circle_item_praise);
            holder.delete = (TextView) view.findViewById(R.id.mx_circle_item_delete);
            holder.more = (TextView) view.findViewById(R.id.mx_circle_item_more);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MessagePO message = messages.get(position);
        final WBMessageItemPO item = message.getMessageItemPO();
        ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(item.getSender_avatar_url()), holder.avatar, avatarOptions);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WBSysUtils.viewPersonInfo(context, item.getSender_id());
            }
        });
        holder.name.setText(item.getSender_name());
        holder.body.setText(item.getBody());
        // The text view is hidden for posts with no text, such as posts with only files.
        holder.body.setVisibility(TextUtils.isEmpty(item.getBody()) ? View.GONE : View.VISIBLE);
        bindAttachments(holder.attachments, item.getAttachments(), position);
        holder.time.setText(formatTime(item.getCreated_at()));
        int likes = message.getThreadVO().getStats().getLikes();
        // Whether the current user liked the post picks the praised or the not-praised string, and
        // the like count fills its format argument.
        holder.praise.setText(context.getString(item.isLiked() ? R.string.mx_circle_praised : R.string.mx_circle_praise, likes));
        holder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praise(message);
            }
        });
        // Only the sender sees delete; the listener is still attached, but the button is gone for
        // everyone else.
        holder.delete.setVisibility(isOwn(item) ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.messageRemoved(message);
            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.messageMoreOption(message);
            }
        });
        return view;
    }

    private void bindAttachments(LinearLayout container, List<WBNormalMessageAttachmentPO> attachments, final int position) {
        // The container is recycled with the row, so old children are removed before this
        // message's files are added; with no files the container is hidden.
        container.removeAllViews();
        container.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
        // Each picture is an 80 dp square, converted to pixels for the current screen.
        int size = WindowUtils.dip2px(context, 80);
        for (int i = 0; i < attachments.size(); i++) {
            final WBNormalMessageAttachmentPO attachment = attachments.get(i);
            final int index = i;
            View child;
            if (attachment.isImage()) {
                ImageView image = new ImageView(context);
                image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                // The thumbnail is used when the server gave one, otherwise the full download
                // address.
                String url = TextUtils.isEmpty(attachment.getThumbnail_url()) ? attachment.getDownload_url() : attachment.getThumbnail_url();
                ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(url), image, imageOptions);
                child = image;
            } else {
                TextView file = new TextView(context);
                file.setText(attachment.getName());
                child = file;
            }
            child.setPadding(0, 0, WindowUtils.dip2px(context, 4), 0);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is the file's place in this message's files and position is the row's
                    // place in the adapter, so the screen can find both.
                    listener.onMessageAttachClick(attachment, index, position);
                }
            });
            container.addView(child);
        }
    }

    /** Praises the message, or takes the praise back when the user praised it before. */
    private void praise(final MessagePO message) {
        final WBMessageItemPO item = message.getMessageItemPO();
        // Sends the opposite of the current liked state, so a liked post is unliked and an unliked
        // post is liked.
        new WBMessageService().praiseMessage(item.getId(), !item.isLiked(), new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                super.success(result);
                // The local liked flag and count change only here, on success: the flag is flipped
                // and the count becomes the value the call returned.
                item.setLiked(!item.isLiked());
                message.getThreadVO().getStats().setLikes((Integer) result);
                listener.messageDataChange(message);
            }
        });
    }

    private static boolean isOwn(WBMessageItemPO item) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        // Returns false when no user is cached or the user has no current identity, so delete
        // stays hidden; otherwise the identity id must equal the sender id.
        return user != null && user.getCurrentIdentity() != null && user.getCurrentIdentity().getId() == item.getSender_id();
    }

    private String formatTime(String createdAt) {
        if (TextUtils.isEmpty(createdAt)) {
            return "";
        }
        try {
            // Parses a timestamp with a numeric or Z offset (pattern XXX) and hands its epoch
            // milliseconds to SystemDateUtils for display.
            long millis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(createdAt).getTime();
            return SystemDateUtils.formateTime(context, millis);
        } catch (ParseException e) {
            // An unparsable timestamp is shown as received instead of being dropped, while an
            // empty one shows nothing.
            return createdAt;
        }
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView body;
        LinearLayout attachments;
        TextView time;
        TextView praise;
        TextView delete;
        TextView more;
    }
}
