package com.welbefen.client.location.callBack;

import com.amap.api.location.AMapLocation;

/**
 * Gets the one result of a single location request (LocationHelp.getLocationDetailOnce): a fix, or
 * an error code and its text.
 */
public interface OnceLocationCallBack {
    void onLocationChanged(AMapLocation location);
}
