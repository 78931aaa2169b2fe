/*
 * Holds one period's clock-on and clock-off times, each with its attendance status.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

public class DayReportDetail implements Serializable{
	public int mIndex;
	
	public String mOnWorkTime;
	
	public int mOnWorkAttStatus;
	
	public String mOffWorkTime;
	
	public int mOffWorkAttStatus;
}
