/*
 * Two plain int counts, both zero until set; nothing here keeps them non-negative or checks them
 * against the replies and praises themselves.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A circle thread's counts: its replies (updates) and praises (likes).
 */
public class WBThreadStatusPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int updates;
    private int likes;

    public int getUpdates() {
        return updates;
    }

    public void setUpdates(int updates) {
        this.updates = updates;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }
}
