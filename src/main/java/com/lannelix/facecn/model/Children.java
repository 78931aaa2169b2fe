/*
 * A child's profile record that Android components can pass to each other as a Parcelable.
 * writeToParcel and the Parcel constructor form a pair: the constructor reads the fields back in
 * exactly the order they were written, and CREATOR is the hook Android uses to rebuild instances
 * and arrays of them.
 */
package com.lannelix.facecn.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Children implements Parcelable {
    public String mChildrenID;
    public String mChildrenName;
    public String mCardID;
    public String mImageUrl = "";
    public String mClassName;
    public String mBindingCode;
    public int mGender;
    public int mLodgingType;
    public String mAppID;
    public Bitmap mImage;
    public boolean mChecked;

    public static final Creator<Children> CREATOR = new Creator<Children>() {
        @Override
        public Children createFromParcel(Parcel in) {
            return new Children(in);
        }

        @Override
        public Children[] newArray(int size) {
            return new Children[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mChildrenID);
        dest.writeString(mChildrenName);
        dest.writeString(mCardID);
        dest.writeString(mImageUrl);
        dest.writeString(mClassName);
        dest.writeString(mBindingCode);
        dest.writeInt(mGender);
        dest.writeInt(mLodgingType);
        dest.writeString(mAppID);
        dest.writeParcelable(mImage, flags);
        // The flag is written as 1 or 0, and any non-zero int reads back as true.
        dest.writeInt(mChecked ? 1 : 0);
    }

    public Children() {
    }

    /**
     * Adding or reordering a field means changing this constructor and writeToParcel in the same
     * way; otherwise every later value is read from the wrong slot.
     */
    protected Children(Parcel in) {
        mChildrenID = in.readString();
        mChildrenName = in.readString();
        mCardID = in.readString();
        mImageUrl = in.readString();
        mClassName = in.readString();
        mBindingCode = in.readString();
        mGender = in.readInt();
        mLodgingType = in.readInt();
        mAppID = in.readString();
        mImage = in.readParcelable(Bitmap.class.getClassLoader());
        mChecked = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
