/*
 * Stand-in for MiPushCommandMessage of the Xiaomi push SDK (com.xiaomi.mipush.sdk), which is not
 * served by any registry. A plain Serializable bean for the result of a push command (e.g.
 * "register" with the registration id as its first argument); PushMessageReceiver finds it in
 * the received intent and hands it to the callbacks.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String command;
    private ArrayList<String> commandArguments;
    private long resultCode;
    private String reason;

    /** The command, e.g. "register", "set-alias", "subscribe-topic", "accept-time". */
    public String getCommand() {
        return command;
    }

    /** The command's arguments (for "register": the registration id), or null. */
    public List<String> getCommandArguments() {
        return commandArguments;
    }

    /** 0 for success. */
    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }
}
