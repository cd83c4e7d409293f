/*
 * A pending task that is passed between screens as a Parcelable. writeToParcel writes its six
 * strings in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same order.
 */
package com.garvanix.office.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A pending task (待办任务) from the office server's task list. */
public class RenWu implements Parcelable {

    private String taskName;
    private String taskType;
    private String sourceType;
    private String createDate;
    private String deadlineDate;
    private String auditCode;

    public RenWu() {
    }

    /**
     * The order of reads must match writeToParcel exactly, because a Parcel has no field names;
     * swapping two lines would put the deadline into createDate.
     */
    protected RenWu(Parcel in) {
        taskName = in.readString();
        taskType = in.readString();
        sourceType = in.readString();
        createDate = in.readString();
        deadlineDate = in.readString();
        auditCode = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR when it unparcels a RenWu, so it must stay
     * public static with this name.
     */
    public static final Creator<RenWu> CREATOR = new Creator<RenWu>() {
        @Override
        public RenWu createFromParcel(Parcel in) {
            return new RenWu(in);
        }

        @Override
        public RenWu[] newArray(int size) {
            return new RenWu[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a field that was never set comes back as null after
        // unparcelling.
        dest.writeString(taskName);
        dest.writeString(taskType);
        dest.writeString(sourceType);
        dest.writeString(createDate);
        dest.writeString(deadlineDate);
        dest.writeString(auditCode);
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDeadlineDate() {
        return deadlineDate;
    }

    public void setDeadlineDate(String deadlineDate) {
        this.deadlineDate = deadlineDate;
    }

    public String getAuditCode() {
        return auditCode;
    }

    public void setAuditCode(String auditCode) {
        this.auditCode = auditCode;
    }
}
