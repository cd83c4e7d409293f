package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A circle group (the people a post is shared with).
 */
public class WBGroupPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
