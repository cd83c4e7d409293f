/*
 * A Serializable bean shared by several kinds of office-server item. Each kind uses its own group
 * of fields (dynamic, record, policy, notice, message, schedule), plus shared ones such as
 * createtime and the department fields. Nothing links the groups: fields left unset stay null, and
 * the three ints stay 0. Each field has a plain getter and setter with no checks.
 */
package com.garvanix.office.model;

import java.io.Serializable;

/** A news, notice, message or leader-plan item from the office server, or a counter tile. */
public class XinWen implements Serializable {

    /**
     * The int fields kind, top and isNew read as 0 when the source never set them, and that cannot
     * be told apart from a real 0.
     */
    private int kind;
    private int top;
    private int isNew;
    private String dynamicId;
    private String dynamicName;
    private String recordId;
    private String recordName;
    private String policyName;
    /**
     * Kept as given; nothing here joins it to a server address.
     */
    private String policyUrl;
    private String titleImgUrl;
    /**
     * The lower-case "t" carries into the accessors, as getCreatetime and setCreatetime.
     */
    private String createtime;
    private String noticeId;
    private String noticeName;
    private String noticeContent;
    /**
     * A plain string; no date is parsed or compared here.
     */
    private String invalidTime;
    private String departmentId;
    private String departmentName;
    private String messageId;
    private String messageName;
    private String messageContent;
    private String scheduleContent;
    private String personName;

    /**
     * Returns the raw int with no range check, so any value a setter stored comes back unchanged.
     */
    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getDynamicName() {
        return dynamicName;
    }

    public void setDynamicName(String dynamicName) {
        this.dynamicName = dynamicName;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public void setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
    }

    public String getTitleImgUrl() {
        return titleImgUrl;
    }

    public void setTitleImgUrl(String titleImgUrl) {
        this.titleImgUrl = titleImgUrl;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeName() {
        // Notices fill noticeId, noticeName and noticeContent; the message fields further down
        // form a separate group that these accessors do not touch.
        return noticeName;
    }

    public void setNoticeName(String noticeName) {
        this.noticeName = noticeName;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getScheduleContent() {
        // Together with personName, the only field for leader-plan items; the other groups stay
        // null for them.
        return scheduleContent;
    }

    public void setScheduleContent(String scheduleContent) {
        this.scheduleContent = scheduleContent;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    /** A push message's receive group. */
    private String roleId;

    /**
     * roleId is declared after the other accessors but behaves like every other field, because in
     * Java the place of a declaration in the class does not matter.
     */
    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
