package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.utils.ResourceUtil;

/**
 * The chat's settings and hooks for the app.
 */
public class ChatManager {

    /**
     * The id of the conversation that carries the personal dynamics (the circle's), which the
     * unread totals leave out: the app's setting "mx_personal_dynamic_cid", -1 (none) when unset.
     */
    public static int getPersonalDynamicCid(Context context) {
        return ResourceUtil.getConfInt(context, "mx_personal_dynamic_cid", -1);
    }

    /** What Back does on a screen of the main screen's tabs; the app sets none. */
    public interface HomeScreenBackListener {
        boolean onBack(Activity activity);
    }

    public HomeScreenBackListener getBackListener() {
        return null;
    }
}
