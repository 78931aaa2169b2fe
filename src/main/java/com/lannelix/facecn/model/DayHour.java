/*
 * Holds a duration as day and hour strings.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

public class DayHour implements Serializable {
	public String mDays;
	public String mHours;
}
