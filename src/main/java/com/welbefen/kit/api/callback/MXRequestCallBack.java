package com.welbefen.kit.api.callback;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * The outcome of MXAPI.invokeRequest: the reply's text, or the error (by default shown unless it
 * is silent). Calls that read the reply further hand the result to success().
 */
public abstract class MXRequestCallBack extends WBViewCallBack {

    public MXRequestCallBack(Context context) {
        super(context);
    }

    public Context getContext() {
        return context;
    }

    public abstract void onSuccess(String result);

    public void onFailure(MXError error) {
        failure(error);
    }
}
