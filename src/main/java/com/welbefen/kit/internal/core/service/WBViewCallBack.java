package com.welbefen.kit.internal.core.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.welbefen.kit.api.bean.MXError;

/**
 * The screen's side of a call: it can show a progress dialog while the call runs, and shows the
 * error of a failed call unless the error is silent. Screens override success and failure.
 */
public class WBViewCallBack {
    protected Context context;
    protected Context mContext;
    private ProgressDialog progressDialog;

    public WBViewCallBack(Context context) {
        this(context, false, null, null);
    }

    public WBViewCallBack(Context context, boolean showProgress, String title, String message) {
        this.context = context;
        this.mContext = context;
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, title, message, true, false);
        }
    }

    public void success(Object result) {
        dismissProgress();
    }

    public void failure(MXError error) {
        dismissProgress();
        if (error != null && !error.isSilent() && error.getMessage() != null && context != null) {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** Closes the progress dialog (the call has ended). */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
