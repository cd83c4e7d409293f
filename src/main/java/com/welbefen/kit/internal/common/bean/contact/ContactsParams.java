package com.welbefen.kit.internal.common.bean.contact;

import java.io.Serializable;

/**
 * What a screen that picks contacts was asked for; the index of the caller's callback comes back
 * with the result.
 */
public class ContactsParams implements Serializable {

    private String callbackIndex;

    public String getCallbackIndex() {
        return callbackIndex;
    }
}
