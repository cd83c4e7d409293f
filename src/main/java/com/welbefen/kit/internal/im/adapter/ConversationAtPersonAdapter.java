/*
 * Shows a list of people in reused rows. Each bind resets the avatar before loading the person's
 * image. The check mark shows only when showCheckbox is on. Its selected state is worked out on
 * every bind from two sources: the ids given through setSelectedPeopleIds and the static
 * selectedPeople list kept by the activity. A change to either source therefore appears only after
 * the list is redrawn.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationAtPersonActivity;

import java.util.List;

/**
 * The people of a conversation to mention (or pick): avatar and name, and in multiple choice a
 * check mark for those picked (ConversationAtPersonActivity.selectedPeople) or picked before (the
 * given ids, which can't be changed).
 */
public class ConversationAtPersonAdapter extends BaseAdapter {
    /**
     * Shared by all rows: the default avatar stands in while an image loads and when loading
     * fails.
     */
    private static final RequestOptions OPTIONS = new RequestOptions()
            .placeholder(R.drawable.mx_default_icon_avatar).error(R.drawable.mx_default_icon_avatar);
    private final Context context;
    /**
     * The caller's list, read directly, so changes to it appear on the next notifyDataSetChanged.
     */
    private final List<ContactPeople> people;
    /**
     * False until set, so rows hide the check mark by default.
     */
    private boolean showCheckbox;
    private List<String> selectedPeopleIds;

    public ConversationAtPersonAdapter(Context context, List<ContactPeople> people) {
        this.context = context;
        this.people = people;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    /** The ids picked before this screen opened (may be null). */
    public void setSelectedPeopleIds(List<String> selectedPeopleIds) {
        this.selectedPeopleIds = selectedPeopleIds;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_at_person_item, parent, false);
        }
        ContactPeople person = people.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.person_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.person_name);
        View check = convertView.findViewById(R.id.person_check);
        // Reset first, because a reused row would otherwise show the last person's avatar until
        // the new load finishes.
        avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(person.getAvatar_url()), avatar, OPTIONS);
        name.setText(person.getPerson_name());
        check.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        // The checked look comes from the view's selected state, so the layout's drawable decides
        // how a picked row appears.
        check.setSelected(isSelected(person));
        return convertView;
    }

    private boolean isSelected(ContactPeople person) {
        // The earlier ids are strings, so the numeric person id is turned into decimal text before
        // the lookup; for example, 42 becomes "42".
        String id = String.valueOf(person.getPerson_id());
        // A null list means nothing was picked before the screen opened.
        if (selectedPeopleIds != null && selectedPeopleIds.contains(id)) {
            return true;
        }
        // Current picks are matched by person id, not by object, so a different ContactPeople
        // instance for the same person still shows as checked.
        for (ContactPeople selected : ConversationAtPersonActivity.selectedPeople) {
            if (selected.getPerson_id() == person.getPerson_id()) {
                return true;
            }
        }
        return false;
    }
}
