/*
 * Holds one record about a child, a teacher and a guardian, passed as a Parcelable. writeToParcel
 * and the Parcel constructor must use the same field order, and CREATOR relies on that
 * constructor. mFaceImage and mChecked are not parcelled, so a rebuilt copy has them as null and
 * false.
 */
package com.lannelix.facecn.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class HrRecord implements Parcelable {
	public String mRecordID;
	
	public	String	mChildrenID;
	public	String	mChildrenName;
	
	public String mTeacherID;
	public String mTeacherName;
	

	public String mGuarderName;
	public String mGuarderNickName;

	
	public String mSnDateTime;
	
	public String mFaceImageUrl;//图片url
	
	public String mFaceImageName;//图片name
	
	/**
	 * Held only in memory; a bitmap set here does not survive parcelling.
	 */
	public Bitmap mFaceImage;
	
	public	int mType;
	public	int mStatus;
	
	public	int mLodgingType;
    
    /**
     * Also left out of the parcel.
     */
    public	boolean	mChecked;
    
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the format: the date comes second and mLodgingType last, and the
        // Parcel constructor must follow it.
        dest.writeString(mRecordID);
        dest.writeString(mSnDateTime);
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
        dest.writeInt(mLodgingType);
    }

    public static final Creator<HrRecord> CREATOR = new Creator<HrRecord> () {
        @Override
        public HrRecord createFromParcel(Parcel in) {
            return new HrRecord(in);
        }

        @Override
        public HrRecord[] newArray(int size) {
            return new HrRecord[size];
        }
    };

    public HrRecord() {
    }

    protected HrRecord(Parcel in) {
        mRecordID = in.readString();
        mSnDateTime = in.readString();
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
        // mLodgingType is read last to match its write.
        mLodgingType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
