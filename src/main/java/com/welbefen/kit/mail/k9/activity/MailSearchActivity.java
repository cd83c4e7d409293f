/*
 * Resolves one account, then reruns a search of that account's local messages on each edit of the
 * input. The results go into a list that is shared with the adapter.
 */
package com.welbefen.kit.mail.k9.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.adapter.MailSearchAdapter;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.search.SearchResult;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the mail of an account (extra "account_uuid", else the first account) on the device
 * for the typed text and lists the messages found.
 */
public class MailSearchActivity extends BaseActivity {
    public static final String ACCOUNT_UUID = "account_uuid";

    /**
     * The adapter is given this same list; search changes it in place and then notifies the
     * adapter.
     */
    private final List<SearchResult> results = new ArrayList<SearchResult>();
    private Account account;
    private MailSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_search_activity);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Preferences preferences = Preferences.getPreferences(this);
        String uuid = getIntent().getStringExtra(ACCOUNT_UUID);
        // When a uuid is given but matches no account, the result is null with no fallback; only
        // when the extra is absent is the first account used, or null when there are none.
        account = uuid != null ? preferences.getAccount(uuid)
                : preferences.getAccounts().isEmpty() ? null : preferences.getAccounts().get(0);
        ListView list = (ListView) findViewById(R.id.mx_mail_search_list);
        list.setEmptyView(findViewById(R.id.mx_mail_search_empty));
        // Without an account, no adapter or text watcher is attached, so search never runs against
        // a null account and only the empty view shows.
        if (account == null) {
            return;
        }
        adapter = new MailSearchAdapter(this, account, results, account.getUuid(), null);
        list.setAdapter(adapter);
        ((EditText) findViewById(R.id.mx_mail_search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on each edit, on the trimmed text, in the thread that delivers text
                // changes.
                search(s.toString().trim());
            }
        });
    }

    private void search(String words) {
        // Cleared first, so an empty query or a failed search leaves the list empty.
        results.clear();
        if (!words.isEmpty()) {
            try {
                results.addAll(account.getLocalStore().searchForMessages(words));
            } catch (MessagingException e) {
                // A failed search is only logged; the list stays empty.
                MXLog.e("MXMail", "search failed", e);
            }
        }
        // The words are passed to the adapter even when empty, then the list is redrawn.
        adapter.setmStrQueryWords(words);
        adapter.notifyDataSetChanged();
    }
}
