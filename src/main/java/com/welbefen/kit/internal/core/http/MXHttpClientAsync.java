/*
 * Runs one MXHttpClient request on a background thread and routes the outcome on the main thread,
 * first to the given MXHttpCallBack and then to its WBViewCallBack when one is attached.
 */
package com.welbefen.kit.internal.core.http;

import android.content.Context;
import android.os.AsyncTask;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Runs one MXHttpClient request off the main thread and reports the outcome on it: an MXError
 * (or an exception, as an MXError) to failure(), anything else to success().
 */
public class MXHttpClientAsync extends AsyncTask<RequestParams, Void, Object> {
    private final MXHttpCallBack callBack;
    private final Context context;

    public MXHttpClientAsync(MXHttpCallBack callBack) {
        this(ContextProvider.getContext(), callBack);
    }

    public MXHttpClientAsync(Context context, MXHttpCallBack callBack) {
        this.callBack = callBack;
        this.context = context;
    }

    @Override
    protected Object doInBackground(RequestParams... params) {
        try {
            // Only the first RequestParams is used; any further ones are ignored.
            return new MXHttpClient().request(context, params[0]);
        } catch (Exception e) {
            MXLog.e("MXHttpClientAsync", e);
            // An exception becomes an MXError with code 0, so it reaches failure() like a server
            // error.
            return new MXError(0, e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result is not an MXError, so it goes to success(null).
        if (result instanceof MXError) {
            callBack.failure((MXError) result);
            if (callBack.getViewCallBack() != null) {
                callBack.getViewCallBack().failure((MXError) result);
            }
        } else {
            callBack.success(result);
            if (callBack.getViewCallBack() != null) {
                callBack.getViewCallBack().success(result);
            }
        }
    }
}
