/*
 * Carries one approval request's ID, requester, time, department and status, and implements
 * Parcelable so an Android Bundle or Intent can carry it; writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.lannelix.facecn.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 加班申请 请假申请记录
 */
public class RequestRecord implements Parcelable {
    public String mRecordID;    //审批实例ID
    public String mRequestName; //申请人
    public String mRequestTime;  //申请 时间
    public String mRequestDept;
    public int mStatus;        //申请状态

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the department before the time, and the Parcel constructor reads back in this same
     * positional order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mRecordID);
        dest.writeString(this.mRequestName);
        dest.writeString(this.mRequestDept);
        dest.writeString(this.mRequestTime);
        dest.writeInt(this.mStatus);
    }

    public RequestRecord() {
    }

    /**
     * Called by CREATOR; any field added here needs a matching write in writeToParcel at the same
     * position.
     */
    protected RequestRecord(Parcel in) {
        this.mRecordID = in.readString();
        this.mRequestName = in.readString();
        this.mRequestDept = in.readString();
        this.mRequestTime = in.readString();
        this.mStatus = in.readInt();
    }

    /**
     * Android looks up this public static field by name when it rebuilds this type from a Parcel.
     */
    public static final Parcelable.Creator<RequestRecord> CREATOR = new Parcelable.Creator<RequestRecord>() {
        @Override
        public RequestRecord createFromParcel(Parcel source) {
            return new RequestRecord(source);
        }

        @Override
        public RequestRecord[] newArray(int size) {
            return new RequestRecord[size];
        }
    };
}
