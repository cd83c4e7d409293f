/*
 * A mutable description of one identity the user holds in a network: its id and network id, its
 * name, its avatar and circle background addresses, and the circle groups it joined.
 */
package com.welbefen.kit.internal.common.bean;

import java.util.ArrayList;
import java.util.List;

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

    private String avatar_url;
    private String workcircle_background_url;
    /**
     * Starts empty, so a fresh identity has a list to iterate.
     */
    private List<String> joined_groups = new ArrayList<String>();

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /** The address of the picture at the top of the identity's circle. */
    public String getWorkcircle_background_url() {
        return workcircle_background_url;
    }

    public void setWorkcircle_background_url(String workcircle_background_url) {
        this.workcircle_background_url = workcircle_background_url;
    }

    /** The ids of the circle groups the identity belongs to. */
    public List<String> getJoined_groups() {
        // Returns the list itself, not a copy, so edits by the caller change this identity.
        return joined_groups;
    }

    public void setJoined_groups(List<String> joined_groups) {
        // Null is replaced by an empty list, which keeps the getter from returning null after this
        // setter runs.
        this.joined_groups = joined_groups == null ? new ArrayList<String>() : joined_groups;
    }
}
