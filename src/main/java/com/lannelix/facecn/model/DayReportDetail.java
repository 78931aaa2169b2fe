package com.lannelix.facecn.model;

public class DayReportDetail {
	public int mIndex;
	
	public String mOnWorkTime;
	
	public int mOnWorkAttStatus;
	
	public String mOffWorkTime;
	
	public int mOffWorkAttStatus;
}
