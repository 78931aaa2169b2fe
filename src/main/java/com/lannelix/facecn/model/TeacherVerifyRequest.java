/*
 * Extends the request record with a school code and replaces its parceling: this class writes ID,
 * name, time, department, school code and status in its own order, without calling the parent's
 * writeToParcel.
 */
package com.lannelix.facecn.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TeacherVerifyRequest extends RequestRecord {
    public String mSchoolCode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mRecordID);
        dest.writeString(this.mRequestName);
        dest.writeString(this.mRequestTime);
        dest.writeString(this.mRequestDept);
        dest.writeString(this.mSchoolCode);
        dest.writeInt(this.mStatus);
    }

    public TeacherVerifyRequest() {
    }

    /**
     * Implicitly runs the parent's no-arg constructor, then reads the fields in the order
     * writeToParcel wrote them.
     */
    protected TeacherVerifyRequest(Parcel in) {
        this.mRecordID = in.readString();
        this.mRequestName = in.readString();
        this.mRequestTime = in.readString();
        this.mRequestDept = in.readString();
        this.mSchoolCode = in.readString();
        this.mStatus = in.readInt();
    }

    /**
     * Hides the parent's CREATOR, so unparceling as this type uses this class's field order.
     */
    public static final Parcelable.Creator<TeacherVerifyRequest> CREATOR = new Parcelable.Creator<TeacherVerifyRequest>() {
        @Override
        public TeacherVerifyRequest createFromParcel(Parcel source) {
            return new TeacherVerifyRequest(source);
        }

        @Override
        public TeacherVerifyRequest[] newArray(int size) {
            return new TeacherVerifyRequest[size];
        }
    };
}
