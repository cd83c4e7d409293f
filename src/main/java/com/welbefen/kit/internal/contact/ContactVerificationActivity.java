package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;

/**
 * The contact request of a person, as a "#verification" link in a message opens it (extra
 * personal_id): it names the person who asks (the contacts' own screens come with the contacts).
 */
public class ContactVerificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contact_verification);
        int personID = getIntent().getIntExtra("personal_id", 0);
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this, personID);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_contact_verification_title);
        ((TextView) findViewById(R.id.verification_person)).setText(person == null ? String.valueOf(personID) : person.getName());
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
