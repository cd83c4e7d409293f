package com.welbefen.kit.api.callback;

/**
 * Hands a result on as JSON text (to a page's script).
 */
public interface MXJsonCallBack {
    void onResult(String json);
}
