/*
 * Holds one employee entry, with reply code and error fields, registration state, image URL and
 * position data. mOffsetX and mOffsetY start at 0, and the two-argument constructor sets only the
 * ID and name.
 */
package com.lannelix.facecn.model;

public class HrEmployee {
    public String mCode;
    public String mErrorDesc;

    public String mEmployeeID;
    public String mEmployeeName;
    public String mCardID;

    public boolean mIsRegister;

    public String mImageUrl;

    public int mHrDistance;
    public double mOffsetX = 0;
    public double mOffsetY = 0;
    
    public String mIOSPersonID;
    
    public String mChildren;


    public HrEmployee(String strEmployeeID, String strEmployeeName) {
        this.mEmployeeID = strEmployeeID;
        this.mEmployeeName = strEmployeeName;
    }

    public HrEmployee() {
    }
}
