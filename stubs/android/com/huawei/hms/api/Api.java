/*
 * Stand-in for Api of Huawei Mobile Services (com.huawei.hms), a device service that no registry
 * serves: it names an API a HuaweiApiClient is built with. Only the members the app calls.
 */
package com.huawei.hms.api;

public class Api {

    public Api(String name) {
    }
}
