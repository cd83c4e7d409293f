package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A failed call: the HTTP status (or -1 for no network), the message to show and whether it is
 * to be shown at all.
 */
public class MXError implements Serializable {
    private int errorCode;
    private String message;
    private boolean silent;

    public MXError() {
    }

    public MXError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
