/*
 * An outing report that is passed between screens as a Parcelable. Its eight string fields go out
 * in writeToParcel and come back in the Parcel constructor in the same order: id, name, post,
 * startdate, enddate, createdate, address, reason. The fields have plain accessors and are null
 * until set.
 */
package com.garvanix.office.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A leader's outing report (外出报告). */
public class WaiChu implements Parcelable {

    private String id;
    private String name;
    private String post;
    private String startdate;
    private String enddate;
    private String createdate;
    private String address;
    private String reason;

    public WaiChu() {
    }

    /**
     * The reads mirror writeToParcel one for one; adding a field means adding it at the same
     * position in both methods, or every later value shifts.
     */
    protected WaiChu(Parcel in) {
        id = in.readString();
        name = in.readString();
        post = in.readString();
        startdate = in.readString();
        enddate = in.readString();
        createdate = in.readString();
        address = in.readString();
        reason = in.readString();
    }

    /**
     * Found by the name CREATOR when an Intent or Bundle unparcels a WaiChu; newArray lets arrays
     * of reports be unparcelled too.
     */
    public static final Creator<WaiChu> CREATOR = new Creator<WaiChu>() {
        @Override
        public WaiChu createFromParcel(Parcel in) {
            return new WaiChu(in);
        }

        @Override
        public WaiChu[] newArray(int size) {
            return new WaiChu[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as null and come back as null, so a partly filled report keeps
        // its gaps.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(post);
        dest.writeString(startdate);
        dest.writeString(enddate);
        dest.writeString(createdate);
        dest.writeString(address);
        dest.writeString(reason);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    /**
     * The dates are kept as the strings they arrived as; nothing here parses or compares them.
     */
    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
