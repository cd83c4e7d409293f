/*
 * Starts the contact picker as an implicit intent for ACTION_PICK_CONTACTS, limited to this app's
 * package, with the ContactsParams as an extra. Callers share one instance, created lazily under
 * the class lock.
 */
package com.welbefen.kit.ui.contacts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.util.WBSysUtils;

/**
 * Opens the contact picker: the screen of the app that answers ACTION_PICK_CONTACTS. It gets the
 * params as "mxkit_contact_params" and answers with a ContactsResult as "result_for_choice".
 */
public class ContactIntentAdapter {
    public static final String ACTION_PICK_CONTACTS = "com.welbefen.kit.action.PICK_CONTACTS";

    private static ContactIntentAdapter instance;

    public static synchronized ContactIntentAdapter getInstance() {
        if (instance == null) {
            instance = new ContactIntentAdapter();
        }
        return instance;
    }

    public void startContactActivityForResult(Activity activity, ContactsParams params, int requestCode) {
        Intent intent = new Intent(ACTION_PICK_CONTACTS);
        // Limiting the intent to the app's own package means that only a screen of this app can
        // answer the pick.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("mxkit_contact_params", params);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            WBSysUtils.toast(activity, R.string.mx_toast_contact_picker_unavailable, Toast.LENGTH_SHORT);
        }
    }
}
