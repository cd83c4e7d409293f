/*
 * Stand-in for ConnectionResult of Huawei Mobile Services (com.huawei.hms), a device service
 * that no registry serves: why a HuaweiApiClient could not connect. Only the members the app
 * calls.
 */
package com.huawei.hms.api;

public class ConnectionResult {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
