package com.welbefen.kit.internal.common.util;

import android.text.Spannable;

/**
 * Marks the web addresses, e-mail addresses and phone numbers of a text as links (URLSpans), as
 * the platform's Linkify does with the same mask; the kit marks no map addresses.
 */
public class Linkify {

    public static final int WEB_URLS = android.text.util.Linkify.WEB_URLS;
    public static final int EMAIL_ADDRESSES = android.text.util.Linkify.EMAIL_ADDRESSES;
    public static final int PHONE_NUMBERS = android.text.util.Linkify.PHONE_NUMBERS;

    /** True when it marked any link. */
    public static boolean addLinks(Spannable text, int mask) {
        return android.text.util.Linkify.addLinks(text, mask & (WEB_URLS | EMAIL_ADDRESSES | PHONE_NUMBERS));
    }
}
