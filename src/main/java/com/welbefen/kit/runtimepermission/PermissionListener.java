package com.welbefen.kit.runtimepermission;

import java.util.List;

/**
 * The outcome of a PermissionRequest.
 */
public interface PermissionListener {
    /** Every permission asked for is granted. */
    void onGranted();

    /** Some were refused, but may be asked for again: the user should be told why they are needed. */
    void onShouldShowRationale(List<String> deniedPermissions);

    /** Some were refused for good ("don't ask again"). */
    void onDenied(List<String> deniedPermissions);
}
