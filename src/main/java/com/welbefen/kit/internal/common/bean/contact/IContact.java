package com.welbefen.kit.internal.common.bean.contact;

/**
 * An entry of the contacts.
 */
public interface IContact {

    enum ContactType {
        PEOPLE
    }
}
