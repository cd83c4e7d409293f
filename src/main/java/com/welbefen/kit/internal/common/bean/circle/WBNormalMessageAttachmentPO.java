package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A file attached to a circle message; the image viewer reads its kit file id.
 */
public class WBNormalMessageAttachmentPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
