/*
 * Holds a leader's id and display name as two strings with plain accessors. Being Serializable, it
 * can be passed whole between screens. Both fields are null until set.
 */
package com.garvanix.office.model;

import java.io.Serializable;

/** A leader that an appointment can be made with. */
public class LingDao implements Serializable {

    private String personId;
    private String personName;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }
}
