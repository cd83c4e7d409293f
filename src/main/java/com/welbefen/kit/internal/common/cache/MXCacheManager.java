package com.welbefen.kit.internal.common.cache;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The kit's memory of the signed-in account, read from storage on first use, and of the
 * conversation categories the server named.
 */
public class MXCacheManager {
    private static MXCacheManager instance;
    private UserAccount currentUser;
    private final Map<String, ConversationCatalog> catalogs = new HashMap<String, ConversationCatalog>();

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

    public synchronized void cacheCatalog(ConversationCatalog catalog) {
        catalogs.put(catalog.getId(), catalog);
    }

    /** The category of the id, or null when the server has not named it. */
    public synchronized ConversationCatalog cachedCatalog(String catalogID) {
        return catalogs.get(catalogID);
    }

    private final Map<String, List<MessagePO>> messageLists = new HashMap<String, List<MessagePO>>();

    /** Keeps a copy of a circle list under its key. */
    public synchronized void cacheMessageList(String key, List<MessagePO> messages) {
        messageLists.put(key, new ArrayList<MessagePO>(messages));
    }

    /** A copy of the circle list kept under the key, or null. */
    public synchronized List<MessagePO> cachedMessageList(String key) {
        List<MessagePO> messages = messageLists.get(key);
        return messages == null ? null : new ArrayList<MessagePO>(messages);
    }

    public synchronized void removeCachedMessageList(String key) {
        messageLists.remove(key);
    }
}
