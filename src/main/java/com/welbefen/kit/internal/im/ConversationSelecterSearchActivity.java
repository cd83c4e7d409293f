/*
 * Loads the current identity's recent conversations once and keeps the non-secret ones in all.
 * Each change to the search field refills found from all. The list adapter reads found directly,
 * so found is cleared and refilled in place and the adapter is then notified. A tap returns that
 * entry of found with RESULT_OK and closes the screen.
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
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.contact.adapter.GroupContactAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a conversation to pick by (a part of) its name, among those the conversation selecter
 * offers (no secret chats); the one tapped goes back as "search_result".
 */
public class ConversationSelecterSearchActivity extends BaseActivity {
    /**
     * Filled once in onCreate and only read afterwards by search, so the choices are fixed while
     * the screen is open.
     */
    private final List<Conversation> all = new ArrayList<Conversation>();
    /**
     * Shared by reference with the adapter, so it must be changed in place and never replaced, or
     * the list would keep showing the old object.
     */
    private final List<Conversation> found = new ArrayList<Conversation>();
    private GroupContactAdapter adapter;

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
        // The recent list is looked up by the id of the signed-in user's current identity.
        int me = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        for (Conversation conversation : DBStoreHelper.getInstance(this).queryRecentConversationList(me)) {
            if (!conversation.isSecretChat()) {
                all.add(conversation);
            }
        }
        ListView list = (ListView) findViewById(R.id.search_list);
        adapter = new GroupContactAdapter(this, found);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // position indexes found, which matches the rows on screen because every change to
                // found is followed by notifyDataSetChanged.
                result.putExtra("search_result", found.get(position));
                setResult(RESULT_OK, result);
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
                // Trimmed, so a keyword of only spaces counts as empty and clears the results.
                search(s.toString().trim());
            }
        });
    }

    private void search(String keyword) {
        found.clear();
        // An empty keyword leaves found empty rather than matching everything. Otherwise a
        // conversation matches when its displayed name contains the keyword exactly as typed, so
        // "ab" matches "lab" but not "AB".
        if (keyword.length() > 0) {
            for (Conversation conversation : all) {
                if (GroupContactAdapter.nameOf(this, conversation).contains(keyword)) {
                    found.add(conversation);
                }
            }
        }
        // Runs on empty results too, so clearing the field also clears the list.
        adapter.notifyDataSetChanged();
    }
}
