package com.welbefen.kit.permission.listener;

/**
 * Told when the app may draw its floating windows over other apps.
 */
public interface AppPermissionListener {
    void handleOverLaySuccess();
}
