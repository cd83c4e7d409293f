package com.welbefen.client.regist;

import java.io.Serializable;

/**
 * One attribute a new user fills out when registering, as the server lists it: the column it is
 * sent under, the name shown as the field's hint and its place in the list. Serializable, as the
 * registration screens pass lists of it in their intents.
 */
public class AttrsParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String column;
    private String name;
    private String display_order;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplay_order(String display_order) {
        this.display_order = display_order;
    }
}
