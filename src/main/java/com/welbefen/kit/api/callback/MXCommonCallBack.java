package com.welbefen.kit.api.callback;

/**
 * The outcome of one of the kit's background jobs: its result, or what went wrong.
 */
public interface MXCommonCallBack {
    void onSuccess(Object result);

    void mxError(Object error);
}
