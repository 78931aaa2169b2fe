/*
 * Extends HrRecord with mSnName and replaces the parent's parcel format with its own. mSnName
 * takes the third slot, and mLodgingType is neither written nor read, so it is 0 after
 * unparcelling. Its own CREATOR makes unparcelling return this subclass, not an HrRecord.
 */
package com.lannelix.facecn.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExceptionSnRecord extends HrRecord implements Parcelable {
    public String mSnName;

    public static final Creator<ExceptionSnRecord> CREATOR = new Creator<ExceptionSnRecord>() {
        @Override
        public ExceptionSnRecord createFromParcel(Parcel in) {
            return new ExceptionSnRecord(in);
        }

        @Override
        public ExceptionSnRecord[] newArray(int size) {
            return new ExceptionSnRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the Parcel constructor below; mSnName sits between the
        // date and the child name.
        dest.writeString(mRecordID);
        dest.writeString(mSnDateTime);
        dest.writeString(mSnName);
        dest.writeString(mChildrenName);
        dest.writeString(mGuarderNickName);
        dest.writeString(mTeacherID);
        dest.writeString(mTeacherName);
        dest.writeString(mFaceImageUrl);
        dest.writeString(mChildrenID);
        dest.writeString(mGuarderName);
        dest.writeInt(mType);
        dest.writeInt(mStatus);
        dest.writeString(mFaceImageName);
    }

    public ExceptionSnRecord() {
    }

    /**
     * Assigns the inherited fields directly, without calling the parent's Parcel constructor,
     * whose order differs.
     */
    protected ExceptionSnRecord(Parcel in) {
        mRecordID = in.readString();
        mSnDateTime = in.readString();
        mSnName = in.readString();
        mChildrenName = in.readString();
        mGuarderNickName = in.readString();
        mTeacherID = in.readString();
        mTeacherName = in.readString();
        mFaceImageUrl = in.readString();
        mChildrenID = in.readString();
        mGuarderName = in.readString();
        mType = in.readInt();
        mStatus = in.readInt();
        mFaceImageName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
