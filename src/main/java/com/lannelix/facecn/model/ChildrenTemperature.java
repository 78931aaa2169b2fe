/*
 * Holds one temperature record and passes it between components as a Parcelable. writeToParcel and
 * the Parcel constructor define the wire format between them, so the two must read and write the
 * same fields in the same order. CREATOR rebuilds instances from that format.
 */
package com.lannelix.facecn.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChildrenTemperature implements Parcelable {
    public String mRecordID;
    public String mChildrenID;
    public String mChildrenName;
    public String mClassName;
    public String mCardID;
    public String mImageUrl;
    public String mFaceImageName;
    public String mDateTime;
    public String mTeacherName;
    public double mTemperature;
    public String mMemo;

    /**
     * Android finds this public static field by reflection to turn a parcel back into an object.
     */
    public static final Creator<ChildrenTemperature> CREATOR = new Creator<ChildrenTemperature>() {
        @Override
        public ChildrenTemperature createFromParcel(Parcel in) {
            return new ChildrenTemperature(in);
        }

        @Override
        public ChildrenTemperature[] newArray(int size) {
            return new ChildrenTemperature[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format; mFaceImageName is written last even though it is declared
        // earlier, so a new field must be added at the same position on both sides.
        dest.writeString(mRecordID);
        dest.writeString(mChildrenID);
        dest.writeString(mChildrenName);
        dest.writeString(mClassName);
        dest.writeString(mCardID);
        dest.writeString(mImageUrl);
        dest.writeString(mDateTime);
        dest.writeString(mTeacherName);
        dest.writeDouble(mTemperature);
        dest.writeString(mMemo);
        dest.writeString(mFaceImageName);
    }
    
    public ChildrenTemperature() {
    }

    /**
     * Reads match the writes one for one, with readDouble at the ninth slot and mFaceImageName
     * last; any mismatch shifts every later value.
     */
    protected ChildrenTemperature(Parcel in) {
        mRecordID = in.readString();
        mChildrenID = in.readString();
        mChildrenName = in.readString();
        mClassName = in.readString();
        mCardID = in.readString();
        mImageUrl = in.readString();
        mDateTime = in.readString();
        mTeacherName = in.readString();
        mTemperature = in.readDouble();
        mMemo = in.readString();
        mFaceImageName = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }
}
