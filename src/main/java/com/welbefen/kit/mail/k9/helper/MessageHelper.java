package com.welbefen.kit.mail.k9.helper;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Address;

/**
 * How the mail's lists name the people of a message.
 */
public class MessageHelper {
    private static MessageHelper instance;

    public static synchronized MessageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MessageHelper();
        }
        return instance;
    }

    /** Whether one of the addresses is the account's own. */
    public boolean toMe(Account account, Address[] addresses) {
        if (account == null || addresses == null || account.getEmail() == null) {
            return false;
        }
        for (Address address : addresses) {
            if (account.getEmail().equalsIgnoreCase(address.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name a row shows: the sender's, or the first recipient's when the account sent it;
     * a person's name when known, else the address; empty when there is nobody.
     */
    public CharSequence getDisplayName(Account account, Address[] senders, Address[] tos) {
        Address[] people = toMe(account, senders) && tos != null && tos.length > 0 ? tos : senders;
        if (people == null || people.length == 0) {
            return "";
        }
        return TextUtils.isEmpty(people[0].getPersonal()) ? people[0].getAddress() : people[0].getPersonal();
    }
}
