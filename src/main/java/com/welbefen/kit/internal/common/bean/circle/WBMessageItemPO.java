/*
 * A serializable bean for a circle post's message whose scalar fields are stored as given; only
 * the attachment list is guarded, starting empty and never set to null, so callers may iterate it
 * without a check.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The message of a circle post: its text, who sent it and when (ISO 8601), its files, and whether
 * the signed-in user praised it.
 */
public class WBMessageItemPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String body;
    /**
     * Held as raw text; nothing here parses or validates the timestamp.
     */
    private String created_at;
    private int sender_id;
    private String sender_name;
    private String sender_avatar_url;
    private boolean liked;
    /**
     * Starts as an empty list; together with the null check in setAttachments this keeps
     * getAttachments from ever returning null.
     */
    private List<WBNormalMessageAttachmentPO> attachments = new ArrayList<WBNormalMessageAttachmentPO>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getSender_avatar_url() {
        return sender_avatar_url;
    }

    public void setSender_avatar_url(String sender_avatar_url) {
        this.sender_avatar_url = sender_avatar_url;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public List<WBNormalMessageAttachmentPO> getAttachments() {
        // Returns the stored list itself, not a copy, so adding or removing through it changes
        // this message.
        return attachments;
    }

    public void setAttachments(List<WBNormalMessageAttachmentPO> attachments) {
        // A null argument is replaced by a new empty list rather than stored.
        this.attachments = attachments == null ? new ArrayList<WBNormalMessageAttachmentPO>() : attachments;
    }
}
