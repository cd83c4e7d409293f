package com.welbefen.kit.internal.circle;

/**
 * Which circle messages a list asks the kit server for, with the path of that list.
 */
public enum MessageQueryType {
    /** One person's posts (the path takes the person's id). */
    MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST("/api/v1/circle/users/%d/messages");

    private final String path;

    MessageQueryType(String path) {
        this.path = path;
    }

    public String getPath(int id) {
        return String.format(java.util.Locale.US, path, id);
    }
}
