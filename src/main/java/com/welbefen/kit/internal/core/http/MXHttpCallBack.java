package com.welbefen.kit.internal.core.http;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * The outcome of one MXHttpClientAsync call, handed on to the screen's WBViewCallBack when one
 * is set.
 */
public abstract class MXHttpCallBack {
    private WBViewCallBack viewCallBack;

    public abstract void success(Object obj);

    public abstract void failure(MXError error);

    public WBViewCallBack getViewCallBack() {
        return viewCallBack;
    }

    public void setViewCallBack(WBViewCallBack viewCallBack) {
        this.viewCallBack = viewCallBack;
    }
}
