/*
 * Fills the rows of a list of conversations and works out each row's name. getView reuses or
 * inflates a row, resets its avatar, asks nameOf for the name and, when that comes back empty, has
 * the server load the conversation's unknown users once. When a load succeeds,
 * notifyDataSetChanged makes getView run again, so nameOf can now find the names. The askedFor set
 * is the only state shared between rows, and it lasts as long as the adapter. The list is held as
 * given, so a caller that changes it must call notifyDataSetChanged itself.
 */
package com.welbefen.kit.internal.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The conversations to pick from: each with its avatar and name (for a conversation without one,
 * its people's names; people the person cache does not know yet are asked of the server once), a
 * group's marked as such.
 */
public class GroupContactAdapter extends BaseAdapter {
    /**
     * Shared by every row: the default avatar is shown while an avatar loads and again if it
     * fails.
     */
    private static final RequestOptions OPTIONS = new RequestOptions()
            .placeholder(R.drawable.mx_default_icon_avatar).error(R.drawable.mx_default_icon_avatar);
    private final Context context;
    private final List<Conversation> conversations;
    /**
     * The interlocutor id strings already sent to the server. Nothing removes them, so a load that
     * fails is not tried again while this adapter lives.
     */
    private final Set<String> askedFor = new HashSet<String>();

    public GroupContactAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with a conversation when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views; only the values set below change.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_group_contact_item, parent, false);
        }
        Conversation conversation = conversations.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.group_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.group_name);
        TextView tag = (TextView) convertView.findViewById(R.id.group_tag);
        // Cancels any Glide request still bound to a recycled view, so the previous conversation's
        // avatar cannot land in this row; the default image then covers the gap.
        Glide.with(context).clear(avatar);
        avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        // With an empty URL the default image set above stays.
        if (!TextUtils.isEmpty(conversation.getAvatar_url())) {
            ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(conversation.getAvatar_url()), avatar, OPTIONS);
        }
        String text = nameOf(context, conversation);
        name.setText(text);
        String ids = conversation.getInterlocutor_user_ids();
        // add runs only after the first two tests pass, so an id string is recorded only when a
        // load is started; for a second row with the same ids, add returns false and nothing is
        // sent.
        if (TextUtils.isEmpty(text) && ids != null && askedFor.add(ids)) {
            new ConversationService().loadUnknownUsers(context, ids, new WBViewCallBack(context) {
                @Override
                public void success(Object result) {
                    // Redraws the rows, so getView and nameOf run again and can pick up the users
                    // just loaded.
                    notifyDataSetChanged();
                }
            });
        }
        // Only the exact string "true" shows the group tag; null or any other value hides it.
        tag.setVisibility("true".equals(conversation.getMulti_user()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** The conversation's name, else its people's names. */
    public static String nameOf(Context context, Conversation conversation) {
        // An empty or null conversation name falls through to the people's names.
        if (!TextUtils.isEmpty(conversation.getConversation_name())) {
            return conversation.getConversation_name();
        }
        return conversation.convertInterlocutor_user_name(context);
    }
}
