package com.welbefen.kit.mail.k9.preferences;

import android.content.Context;

/**
 * The colour of each name's avatar in the mail's lists, kept on the device so a name keeps its
 * colour; new names take the palette's colours in turn.
 */
public class MessageListAvatarColorPreference {
    private static final String PREFERENCE_NAME = "mx_mail_avatar_colors";
    private static final String[] PALETTE = {"#4CA4FF", "#F5A623", "#7ED321", "#D0021B", "#9013FE", "#50E3C2"};
    private static MessageListAvatarColorPreference instance;
    private int next;

    public static synchronized MessageListAvatarColorPreference getInstance() {
        if (instance == null) {
            instance = new MessageListAvatarColorPreference();
        }
        return instance;
    }

    /** The colour ("#RRGGBB") kept for the name, or null. */
    public String getFromAvatarColor(Context context, String name) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(name, null);
    }

    public void saveFromAvatarColor(Context context, String name, String color) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(name, color).commit();
    }

    /** The palette's next colour. */
    public synchronized String getDisplayAvatarColor() {
        String color = PALETTE[next % PALETTE.length];
        next++;
        return color;
    }
}
