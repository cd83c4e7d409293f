/*
 * Stand-in for PendingResult of Huawei Mobile Services (com.huawei.hms), a device service that no
 * registry serves: the result of a call to the service, waited for. Only the members the app
 * calls.
 */
package com.huawei.hms.support.api.client;

public abstract class PendingResult<R> {

    /** Waits for the result (the stand-in's calls finish at once). */
    public abstract R await();
}
