package com.welbefen.kit.internal.common.bean;

/**
 * The user's identity in one network (organisation).
 */
public class UserIdentity {
    private int id;
    private int network_id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
