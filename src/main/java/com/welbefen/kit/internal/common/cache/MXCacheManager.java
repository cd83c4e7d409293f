package com.welbefen.kit.internal.common.cache;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

/**
 * The kit's memory of the signed-in account, read from storage on first use.
 */
public class MXCacheManager {
    private static MXCacheManager instance;
    private UserAccount currentUser;

    public static synchronized MXCacheManager getInstance() {
        if (instance == null) {
            instance = new MXCacheManager();
        }
        return instance;
    }

    /** The signed-in account, or null when nobody is signed in. */
    public synchronized UserAccount getCurrentUser() {
        if (currentUser == null && ContextProvider.getContext() != null) {
            currentUser = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getUserAccount();
        }
        return currentUser;
    }

    public synchronized void setCurrentUser(UserAccount currentUser) {
        this.currentUser = currentUser;
    }
}
