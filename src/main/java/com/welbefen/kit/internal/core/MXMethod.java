package com.welbefen.kit.internal.core;

/**
 * The HTTP methods the kit's client sends.
 */
public enum MXMethod {
    GET, POST, PUT, DELETE
}
