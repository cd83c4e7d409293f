package com.welbefen.kit.api.internal;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * A request for one of the app's own functions, written as an address ("native://name?k=v",
 * "launchApp://id?k=v"): the operation (the address before its parameters) and its parameters,
 * to which callers add their own.
 */
public class NativeOperation {
    private String url;
    private String operation;
    private final Map<String, String> extParamMap = new HashMap<String, String>();
    private int messageId;

    /** Reads the address; its query parameters join the ones already given. */
    public void construct(String url) {
        this.url = url;
        if (url == null) {
            operation = null;
            return;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query != -1) {
            end = query;
        }
        if (fragment != -1 && fragment < end) {
            end = fragment;
        }
        operation = url.substring(0, end);
        if (query != -1) {
            String params = url.substring(query + 1);
            int hash = params.indexOf('#');
            if (hash != -1) {
                params = params.substring(0, hash);
            }
            for (String pair : params.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
                extParamMap.put(key, eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
            }
        }
    }

    /** The address up to its parameters, e.g. "native://scan". */
    public String getOperation() {
        return operation;
    }

    public Map<String, String> getExtParamMap() {
        return extParamMap;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
