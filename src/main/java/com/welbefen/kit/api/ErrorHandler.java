package com.welbefen.kit.api;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;

/**
 * Turns an HTTP status that came without a server message into an MXError with a message.
 */
public class ErrorHandler {

    public static MXError handleException(Context context, int errorCode) {
        int message;
        if (errorCode == 401) {
            message = R.string.mx_error_unauthorized;
        } else if (errorCode == 403) {
            message = R.string.mx_error_forbidden;
        } else if (errorCode == 404) {
            message = R.string.mx_error_not_found;
        } else if (errorCode >= 500) {
            message = R.string.mx_error_server;
        } else {
            message = R.string.mx_error_request_failed;
        }
        return new MXError(errorCode, context.getString(message));
    }
}
