package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * The base of the kit's persistent objects: they can be stored as serialized objects.
 */
public abstract class AbstractPO implements Serializable {

    private static final long serialVersionUID = 1L;
}
