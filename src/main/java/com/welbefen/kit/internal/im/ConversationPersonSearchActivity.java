/*
 * Searches the other members of the current conversation for the @-person picker. readMembers
 * builds the candidate list once, from the conversation's interlocutor ids and the person cache.
 * Each edit of the search box rebuilds found, the list the adapter shows. In multiple choice the
 * picks live in ConversationAtPersonActivity.selectedPeople, a static list shared with the picker,
 * so OK sends no data back.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.im.adapter.ConversationAtPersonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds people of the conversation (the person cache's, not the user) by name, sign-in name or
 * pinyin, for the @-person picker. In single choice the person tapped goes back as
 * "sing_selected_result"; in multiple choice a tap picks or unpicks (in the picker's shared
 * selection) and OK goes back.
 */
public class ConversationPersonSearchActivity extends BaseActivity {
    private final List<ContactPeople> members = new ArrayList<ContactPeople>();
    /**
     * The adapter holds this list, so search refills it in place.
     */
    private final List<ContactPeople> found = new ArrayList<ContactPeople>();
    private ConversationAtPersonAdapter adapter;
    private boolean multiple;
    /**
     * Ids, as strings, that the picker passed in as already chosen; pick leaves these people as
     * they are.
     */
    private List<String> fixedIDs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_search);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_search);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        multiple = getIntent().getBooleanExtra(ConversationAtPersonActivity.CHOICE_MODE_MULTIPLE, false);
        fixedIDs = getIntent().getStringArrayListExtra(ConversationAtPersonActivity.CONTACT_VIP_DATA_ID_KEY);
        Conversation conversation = (Conversation) getIntent().getSerializableExtra(ConversationAtPersonActivity.CONVERSATION_AT_CONVERSATION);
        readMembers(conversation);

        ListView list = (ListView) findViewById(R.id.search_list);
        adapter = new ConversationAtPersonAdapter(this, found);
        adapter.setShowCheckbox(multiple);
        adapter.setSelectedPeopleIds(fixedIDs);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(found.get(position));
            }
        });
        // OK shows only in multiple choice; in single choice the tap itself returns the person.
        View ok = findViewById(R.id.search_ok);
        ok.setVisibility(multiple ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        ((EditText) findViewById(R.id.search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed and lowercased once here; matches lowercases each field, so the search
                // ignores case.
                search(s.toString().trim().toLowerCase());
            }
        });
    }

    private void readMembers(Conversation conversation) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // Without a conversation, its ids or a signed-in user, members stays empty and every
        // search finds no one.
        if (conversation == null || conversation.getInterlocutor_user_ids() == null || account == null) {
            return;
        }
        int me = account.getCurrentIdentity().getId();
        // The ids are comma separated, as in "3,7,12"; an id the cache does not know is skipped,
        // and so is the user's own id.
        for (String id : conversation.getInterlocutor_user_ids().split(",")) {
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this, id);
            if (person != null && person.getPersonID() != me) {
                ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                people.setPerson_id(person.getPersonID());
                people.setPerson_name(person.getName());
                people.setLogin_name(person.getLogin_name());
                people.setAvatar_url(person.getAvatarUrlForDB());
                people.setPinyin(person.getPinyin());
                people.setShort_pinyin(person.getShort_pinyin());
                members.add(people);
            }
        }
    }

    private void search(String keyword) {
        found.clear();
        // An empty keyword shows no one rather than everyone. Otherwise a person matches when any
        // of the four fields contains the keyword, so "zh" matches pinyin "zhangsan", and the
        // members keep their order.
        if (keyword.length() > 0) {
            for (ContactPeople people : members) {
                if (matches(people.getPerson_name(), keyword) || matches(people.getLogin_name(), keyword)
                        || matches(people.getPinyin(), keyword) || matches(people.getShort_pinyin(), keyword)) {
                    found.add(people);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static boolean matches(String value, String keyword) {
        return value != null && value.toLowerCase().contains(keyword);
    }

    private void pick(ContactPeople people) {
        if (!multiple) {
            Intent result = new Intent();
            result.putExtra("sing_selected_result", people);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        // People passed as fixed are compared by their id as text, 7 against "7", and can be
        // neither unpicked nor picked again.
        if (fixedIDs != null && fixedIDs.contains(String.valueOf(people.getPerson_id()))) {
            return;
        }
        ContactPeople picked = null;
        // Matched by id rather than by object, since the shared list may hold a different
        // ContactPeople for the same person, built by another screen; if several match, the last
        // one found is removed.
        for (ContactPeople selected : ConversationAtPersonActivity.selectedPeople) {
            if (selected.getPerson_id() == people.getPerson_id()) {
                picked = selected;
            }
        }
        if (picked != null) {
            ConversationAtPersonActivity.selectedPeople.remove(picked);
        } else {
            ConversationAtPersonActivity.selectedPeople.add(people);
        }
        // Redraws the rows after the shared selection has changed.
        adapter.notifyDataSetChanged();
    }
}
