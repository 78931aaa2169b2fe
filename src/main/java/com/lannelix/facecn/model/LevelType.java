/*
 * Gives level codes 2, 3 and 4 for GRADE, CLASS and BUS.
 */
package com.lannelix.facecn.model;

public class LevelType {
	public static final int GRADE = 2;
	
	public static final int CLASS = 3;
	
	public static final int BUS = 4;
}
