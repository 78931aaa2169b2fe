/*
 * Holds a person's ID, name, card, phone, appellation and image details, and implements
 * Parcelable; writeToParcel and the Parcel constructor move the string fields in one fixed order,
 * and the CREATOR field lets Android rebuild instances from a Parcel.
 */
package com.lannelix.facecn.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SnPersonInfo implements Parcelable {
    public String mEmployeeID;
    public String mEmployeeName;
    public String mIOSPersonID;
    public String mCardID;
    public String mImageUrl;
    public String mAppellation;
    public String mPhoneNum;
    public String mImageName;
    public boolean mIsRegister;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mEmployeeID);
        dest.writeString(this.mEmployeeName);
        dest.writeString(this.mIOSPersonID);
        dest.writeString(this.mCardID);
        dest.writeString(this.mImageUrl);
        dest.writeString(this.mAppellation);
        dest.writeString(this.mPhoneNum);
        dest.writeString(this.mImageName);
    }

    public SnPersonInfo() {
    }

    /**
     * Reads the strings back in the order they were written, and a null string that was written
     * comes back as null.
     */
    protected SnPersonInfo(Parcel in) {
        this.mEmployeeID = in.readString();
        this.mEmployeeName = in.readString();
        this.mIOSPersonID = in.readString();
        this.mCardID = in.readString();
        this.mImageUrl = in.readString();
        this.mAppellation = in.readString();
        this.mPhoneNum = in.readString();
        this.mImageName = in.readString();
    }

    /**
     * Android finds this public static field by name when it unparcels this type.
     */
    public static final Parcelable.Creator<SnPersonInfo> CREATOR = new Parcelable.Creator<SnPersonInfo>() {
        @Override
        public SnPersonInfo createFromParcel(Parcel source) {
            return new SnPersonInfo(source);
        }

        @Override
        public SnPersonInfo[] newArray(int size) {
            return new SnPersonInfo[size];
        }
    };
}
