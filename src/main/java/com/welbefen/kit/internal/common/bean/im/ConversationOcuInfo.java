package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * The public account (OCU) a conversation belongs to, and the app it is (its app id).
 */
public class ConversationOcuInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ocu_id;
    private String name;

    public String getOcu_id() {
        return ocu_id;
    }

    public void setOcu_id(String ocu_id) {
        this.ocu_id = ocu_id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
