package com.welbefen.kit.mail.k9.mail;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail address with the person's name, if any.
 */
public class Address {
    private final String address;
    private final String personal;

    public Address(String address, String personal) {
        this.address = address;
        this.personal = personal;
    }

    public String getAddress() {
        return address;
    }

    /** The person's name, or null. */
    public String getPersonal() {
        return personal;
    }

    /**
     * Reads a list of addresses as the local store keeps them: separated by commas, each
     * "Name <address>" (a name with a comma in double quotes) or a bare address. Null or empty
     * gives none.
     */
    public static Address[] unpack(String addressList) {
        List<Address> addresses = new ArrayList<Address>();
        if (TextUtils.isEmpty(addressList)) {
            return new Address[0];
        }
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i <= addressList.length(); i++) {
            char c = i < addressList.length() ? addressList.charAt(i) : ',';
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                Address address = parse(part.toString().trim());
                if (address != null) {
                    addresses.add(address);
                }
                part.setLength(0);
                continue;
            }
            part.append(c);
        }
        return addresses.toArray(new Address[addresses.size()]);
    }

    private static Address parse(String text) {
        if (text.isEmpty()) {
            return null;
        }
        int open = text.lastIndexOf('<');
        if (open >= 0 && text.endsWith(">")) {
            String personal = text.substring(0, open).trim().replace("\"", "");
            return new Address(text.substring(open + 1, text.length() - 1).trim(), personal.isEmpty() ? null : personal);
        }
        return new Address(text, null);
    }
}
