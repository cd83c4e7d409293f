package com.welbefen.kit.mail;

import com.welbefen.kit.mail.k9.FontSizes;

/**
 * The mail's settings for its lists: how many lines of a message's preview a row shows and the
 * text sizes.
 */
public class MXMail {
    private static final FontSizes FONT_SIZES = new FontSizes();

    public static int messageListPreviewLines() {
        return 2;
    }

    public static FontSizes getFontSizes() {
        return FONT_SIZES;
    }
}
