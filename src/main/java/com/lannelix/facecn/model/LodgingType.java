/*
 * Gives lodging codes 0 for OUT and 1 for IN.
 */
package com.lannelix.facecn.model;

public class LodgingType {
	public static final int OUT = 0;
	
	public static final int IN = 1;
}
