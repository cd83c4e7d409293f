/*
 * A single Serializable bean for the several kinds of record the assessment server returns. Fields
 * that no setter has touched stay null (the strings and the list) or 0 (the three ints). There is
 * no logic: each private field has a getter and setter that read or write it directly.
 */
package com.garvanix.office.model;

import java.io.Serializable;
import java.util.List;

/** A record from the assessment server (summary, comment, period, task, project, grade, count). */
public class AssessmentEntity implements Serializable {

    private String recordId;
    private String recordName;
    private String recordType;
    private String recordContent;
    /**
     * Holds records of this same class, so one record can carry nested ones, for example comments
     * that fill commentContent and addUserName.
     */
    private List<AssessmentEntity> recordCommentList;
    private String commentContent;
    private String addUserId;
    private String addUserName;
    private String modifyUserName;
    private String periodId;
    private String periodName;
    private String periodValue;
    /**
     * periodValue and period_value are two separate fields with their own accessors; neither is
     * copied into the other, so a reader sees only the one that was set.
     */
    private String period_value;
    private String taskId;
    private String taskName;
    /**
     * An int, so when it is unset it reads as 0, which cannot be told apart from a real 0.
     */
    private int isChecked;
    private String paraCode;
    private String paraValue;
    private String projectId;
    private String projectName;
    private String beginDate;
    private String endDate;
    private String state;
    private String personName;
    private String resultId;
    private String resultGrade;
    private String itemCode;
    private String itemName;
    /**
     * currentA and currentYearA default to 0 in the same way; no sum or check links them here.
     */
    private int currentA;
    private int currentYearA;
    /**
     * The underscored names are kept in the accessors too, as in getBe_assessed_person_name and
     * getDepartment_name.
     */
    private String be_assessed_person_name;
    private String department_name;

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

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getRecordContent() {
        return recordContent;
    }

    public void setRecordContent(String recordContent) {
        this.recordContent = recordContent;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this record.
     */
    public List<AssessmentEntity> getRecordCommentList() {
        return recordCommentList;
    }

    /**
     * Keeps the caller's list by reference; later changes to that list show through the getter.
     */
    public void setRecordCommentList(List<AssessmentEntity> recordCommentList) {
        this.recordCommentList = recordCommentList;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getAddUserId() {
        return addUserId;
    }

    public void setAddUserId(String addUserId) {
        this.addUserId = addUserId;
    }

    public String getAddUserName() {
        return addUserName;
    }

    public void setAddUserName(String addUserName) {
        this.addUserName = addUserName;
    }

    public String getModifyUserName() {
        return modifyUserName;
    }

    public void setModifyUserName(String modifyUserName) {
        this.modifyUserName = modifyUserName;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public String getPeriodValue() {
        return periodValue;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    public String getPeriod_value() {
        return period_value;
    }

    public void setPeriod_value(String period_value) {
        this.period_value = period_value;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * Returns the raw int; any mapping to a checked state is up to the caller.
     */
    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public String getParaCode() {
        return paraCode;
    }

    public void setParaCode(String paraCode) {
        this.paraCode = paraCode;
    }

    public String getParaValue() {
        return paraValue;
    }

    public void setParaValue(String paraValue) {
        this.paraValue = paraValue;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public String getResultGrade() {
        return resultGrade;
    }

    public void setResultGrade(String resultGrade) {
        this.resultGrade = resultGrade;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getCurrentA() {
        return currentA;
    }

    public void setCurrentA(int currentA) {
        this.currentA = currentA;
    }

    public int getCurrentYearA() {
        return currentYearA;
    }

    public void setCurrentYearA(int currentYearA) {
        this.currentYearA = currentYearA;
    }

    /**
     * Pairs with getDepartment_name; both are plain strings, and no formatting is applied.
     */
    public String getBe_assessed_person_name() {
        return be_assessed_person_name;
    }

    public void setBe_assessed_person_name(String be_assessed_person_name) {
        this.be_assessed_person_name = be_assessed_person_name;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }
}
