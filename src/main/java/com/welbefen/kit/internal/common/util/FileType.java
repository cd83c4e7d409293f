package com.welbefen.kit.internal.common.util;

/**
 * The kind of a file the kit sends.
 */
public enum FileType {
    IMAGE
}
