/*
 * Holds one date's attendance status, late, early and absence counts, absence hours, and its
 * detail rows.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DayReport implements Serializable{
	public String mHrDate;
	
	public int mDayStatus;
	
	public int mLateCount;
	
	public int mEarlyCount;
	
	public int mAbsenseCount;
	
	public double mAbsenseHours;
	
	public ArrayList<DayReportDetail> mListDetail;
}
