/*
 * Holds a record ID with its type and status as a Parcelable. Each side writes and reads the ID
 * string first, then the type int and the status int, and CREATOR calls the Parcel constructor.
 */
package com.lannelix.facecn.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ID_Approval implements Parcelable {
    public String mRecordID;
    public int mSnType;
    public int mSnStatus;
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRecordID);
        dest.writeInt(mSnType);
        dest.writeInt(mSnStatus);
    }

    public static final Creator<ID_Approval> CREATOR = new Creator<ID_Approval>() {
        @Override
        public ID_Approval createFromParcel(Parcel in) {
            return new ID_Approval(in);
        }

        @Override
        public ID_Approval[] newArray(int size) {
            return new ID_Approval[size];
        }
    };

    public ID_Approval() {
    }

    /**
     * The reads must follow the write order exactly, or the type and status swap.
     */
    protected ID_Approval(Parcel in) {
        mRecordID = in.readString();
        mSnType = in.readInt();
        mSnStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
