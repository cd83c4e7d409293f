/*
 * An appointment that is passed between screens as a Parcelable. It holds nineteen fields: sixteen
 * strings and the three ints secret, emergLevel and appointState. writeToParcel writes them in
 * declaration order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Each field also has a plain getter and setter.
 */
package com.garvanix.office.model;

import android.os.Parcel;
import android.os.Parcelable;

/** An appointment to report to a leader (领导预约). */
public class YuYue implements Parcelable {

    private String id;
    private String title;
    /**
     * timeLimit and the later time fields are strings as received; nothing here parses, checks or
     * orders them.
     */
    private String timeLimit;
    private String remark;
    /**
     * secret, emergLevel and appointState are ints, so an unset value is 0 rather than null; their
     * codes are not interpreted here.
     */
    private int secret;
    private int emergLevel;
    private int appointState;
    private String leaderId;
    private String leaderName;
    private String proposerName;
    private String proposerDepartmentName;
    private String proposerLandline;
    private String proposerTelephone;
    private String createTime;
    private String lastCallTime;
    private String finishTime;
    private String callMessage;
    private String replyMessage;
    private String refuseReason;

    public YuYue() {
    }

    /**
     * The read order is fixed: four strings, three ints, then twelve strings. Reading one int with
     * readString, or a string with readInt, would misalign every later field.
     */
    protected YuYue(Parcel in) {
        id = in.readString();
        title = in.readString();
        timeLimit = in.readString();
        remark = in.readString();
        // readInt pairs with the writeInt calls in writeToParcel; an int never set is written as 0
        // and read back as 0.
        secret = in.readInt();
        emergLevel = in.readInt();
        appointState = in.readInt();
        // From here on, the reads mirror the twelve writeString calls that follow the ints.
        leaderId = in.readString();
        leaderName = in.readString();
        proposerName = in.readString();
        proposerDepartmentName = in.readString();
        proposerLandline = in.readString();
        proposerTelephone = in.readString();
        createTime = in.readString();
        lastCallTime = in.readString();
        finishTime = in.readString();
        callMessage = in.readString();
        replyMessage = in.readString();
        refuseReason = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels a YuYue, so the name and the
     * static modifier must stay.
     */
    public static final Creator<YuYue> CREATOR = new Creator<YuYue>() {
        @Override
        public YuYue createFromParcel(Parcel in) {
            return new YuYue(in);
        }

        @Override
        public YuYue[] newArray(int size) {
            return new YuYue[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings and ints are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in declaration order; adding a field means adding it at the matching position
        // here and in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(timeLimit);
        dest.writeString(remark);
        // The three ints sit between the remark and leaderId strings, and the reads must keep them
        // in exactly this place.
        dest.writeInt(secret);
        dest.writeInt(emergLevel);
        dest.writeInt(appointState);
        dest.writeString(leaderId);
        dest.writeString(leaderName);
        dest.writeString(proposerName);
        dest.writeString(proposerDepartmentName);
        dest.writeString(proposerLandline);
        dest.writeString(proposerTelephone);
        dest.writeString(createTime);
        dest.writeString(lastCallTime);
        dest.writeString(finishTime);
        dest.writeString(callMessage);
        dest.writeString(replyMessage);
        dest.writeString(refuseReason);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSecret() {
        return secret;
    }

    public void setSecret(int secret) {
        this.secret = secret;
    }

    public int getEmergLevel() {
        return emergLevel;
    }

    public void setEmergLevel(int emergLevel) {
        this.emergLevel = emergLevel;
    }

    /**
     * Returns the raw int with no mapping; callers decide what each value means.
     */
    public int getAppointState() {
        return appointState;
    }

    public void setAppointState(int appointState) {
        this.appointState = appointState;
    }

    public String getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public String getProposerName() {
        return proposerName;
    }

    public void setProposerName(String proposerName) {
        this.proposerName = proposerName;
    }

    public String getProposerDepartmentName() {
        return proposerDepartmentName;
    }

    public void setProposerDepartmentName(String proposerDepartmentName) {
        this.proposerDepartmentName = proposerDepartmentName;
    }

    public String getProposerLandline() {
        return proposerLandline;
    }

    public void setProposerLandline(String proposerLandline) {
        this.proposerLandline = proposerLandline;
    }

    public String getProposerTelephone() {
        return proposerTelephone;
    }

    public void setProposerTelephone(String proposerTelephone) {
        this.proposerTelephone = proposerTelephone;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLastCallTime() {
        return lastCallTime;
    }

    public void setLastCallTime(String lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getCallMessage() {
        return callMessage;
    }

    public void setCallMessage(String callMessage) {
        this.callMessage = callMessage;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    /**
     * Like callMessage and replyMessage, it stays null unless set, and it survives parcelling as
     * null.
     */
    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }
}
