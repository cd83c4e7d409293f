package com.welbefen.kit.api.callback;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;

/**
 * The outcome of MXAPI.invokeRequest: the reply's text, or the error.
 */
public abstract class MXRequestCallBack {
    protected final Context context;

    public MXRequestCallBack(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onSuccess(String result);

    public abstract void onFailure(MXError error);
}
