/*
 * Holds one face enrolment record and passes it as a Parcelable. The nine scalar fields are
 * written in declaration order, followed by the name list. The Parcel constructor reads them back
 * in the same order, and CREATOR calls it.
 */
package com.lannelix.facecn.model;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FaceEnrollRecord implements Parcelable {
    public String mRecordID;
    
    public String mGuarderID;
    public String mGuarderName;
    public String mGuarderNickName;

    public String mFaceEnrollAddress;
    
    public String mFaceEnrollImageUrl;
    
    public int mStatus;
    
    public String mDateTime;
    
    public String mTeacherName;
    
    public ArrayList<String> mFaceNameList;
  
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRecordID);
        dest.writeString(mGuarderID);
        dest.writeString(mGuarderName);
        dest.writeString(mGuarderNickName);
        dest.writeString(mFaceEnrollAddress);
        dest.writeString(mFaceEnrollImageUrl);
        dest.writeInt(mStatus);
        dest.writeString(mDateTime);
        dest.writeString(mTeacherName);
        // The list goes last; a null list is written as null and reads back as null.
        dest.writeList(mFaceNameList);
    }

    public static final Creator<FaceEnrollRecord> CREATOR = new Creator<FaceEnrollRecord>() {
        @Override
        public FaceEnrollRecord createFromParcel(Parcel in) {
            return new FaceEnrollRecord(in);
        }

        @Override
        public FaceEnrollRecord[] newArray(int size) {
            return new FaceEnrollRecord[size];
        }
    };

    public FaceEnrollRecord() {
    }

    protected FaceEnrollRecord(Parcel in) {
        mRecordID = in.readString();
        mGuarderID = in.readString();
        mGuarderName = in.readString();
        mGuarderNickName = in.readString();
        mFaceEnrollAddress = in.readString();
        mFaceEnrollImageUrl = in.readString();
        mStatus = in.readInt();
        mDateTime = in.readString();
        mTeacherName = in.readString();
        // Returns a newly built ArrayList, using the given class loader for any element that needs
        // one.
        mFaceNameList = in.readArrayList(Binder.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
