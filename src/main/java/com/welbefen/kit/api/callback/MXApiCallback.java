package com.welbefen.kit.api.callback;

/**
 * A callback of the kit's API. The registration screen holds a field of this type and calls
 * nothing on it.
 */
public interface MXApiCallback {
}
