/*
 * Plain holder for one row found by LocalStore.searchForMessages, which fills it through the
 * setters; everything is read back through the getters.
 */
package com.welbefen.kit.mail.k9.search;

/**
 * A message found by a search of the local store: where it is (folder and uid) and what its row
 * shows. Flags are 1 when set.
 */
public class SearchResult {
    /**
     * Together with folder_id this locates the message: LocalStore.getFolderById(folder_id),
     * opened, then getMessage(uid).
     */
    private String uid;
    private long folder_id;
    private String subject;
    /**
     * The address lists are kept as the stored text; Address.unpack turns them into Address
     * arrays.
     */
    private String sender_list;
    private String to_list;
    private String cc_list;
    /**
     * Filled from the messages table's date column.
     */
    private long data;
    /**
     * Preview text, one of the columns the search matches against.
     */
    private String preview;
    /**
     * read, flagged and answer hold the raw column values: 1 when set, and 0 by the table's
     * default.
     */
    private int read;
    private int flagged;
    private int answer;
    /**
     * Number of messages in the thread; the table stores 1 unless another value was written.
     */
    private int thread_count;
    /**
     * attachment_count and attachment_name come from columns that hold 0 and null for a message
     * inserted without files.
     */
    private int attachment_count;
    private String attachment_name;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getFolder_id() {
        return folder_id;
    }

    public void setFolder_id(long folder_id) {
        this.folder_id = folder_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSender_list() {
        return sender_list;
    }

    public void setSender_list(String sender_list) {
        this.sender_list = sender_list;
    }

    public String getTo_list() {
        return to_list;
    }

    public void setTo_list(String to_list) {
        this.to_list = to_list;
    }

    public String getCc_list() {
        return cc_list;
    }

    public void setCc_list(String cc_list) {
        this.cc_list = cc_list;
    }

    /** When the message was sent (milliseconds). */
    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getFlagged() {
        return flagged;
    }

    public void setFlagged(int flagged) {
        this.flagged = flagged;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getThread_count() {
        return thread_count;
    }

    public void setThread_count(int thread_count) {
        this.thread_count = thread_count;
    }

    public int getAttachment_count() {
        return attachment_count;
    }

    public void setAttachment_count(int attachment_count) {
        this.attachment_count = attachment_count;
    }

    public String getAttachment_name() {
        return attachment_name;
    }

    public void setAttachment_name(String attachment_name) {
        this.attachment_name = attachment_name;
    }
}
