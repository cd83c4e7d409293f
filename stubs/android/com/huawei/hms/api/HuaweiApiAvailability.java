/*
 * Stand-in for HuaweiApiAvailability of Huawei Mobile Services (com.huawei.hms), a device service
 * that no registry serves. The stand-in's services are always there, so no error of theirs is one
 * the user could resolve. Only the members the app calls.
 */
package com.huawei.hms.api;

import android.app.Activity;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
