/*
 * Stand-in for MiPushMessage of the Xiaomi push SDK (com.xiaomi.mipush.sdk), which is not served
 * by any registry. A plain Serializable bean for one push message; PushMessageReceiver finds it
 * in the received intent and hands it to the callbacks.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String title;
    private String description;
    private String topic;
    private String alias;
    private String userAccount;
    private boolean notified;
    private HashMap<String, String> extra = new HashMap<String, String>();

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    /**
     * true: the message was shown as a notification and this delivery is the user's click on
     * it; false: a pass-through message for the app.
     */
    public boolean isNotified() {
        return notified;
    }

    /** The message's extra key-value pairs; never null. */
    public Map<String, String> getExtra() {
        return extra;
    }
}
