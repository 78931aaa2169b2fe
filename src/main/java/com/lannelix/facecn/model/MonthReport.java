/*
 * Holds one month's attendance totals, with day and hour amounts as doubles and event counts as
 * ints, using default Serializable field-by-field serialization.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

public class MonthReport implements Serializable {

    public double mPlanDays;
    public double mActualDays;
    public double mBusinessDays;
    public double mAnnualHolidayDays;
    public int mLateCount;
    public int mEarlyCount;
    public double mOverTimeHours;
    public int mRegisterCount;
    public double mLeaveDays;
    public double mAbsenseDays;

}
