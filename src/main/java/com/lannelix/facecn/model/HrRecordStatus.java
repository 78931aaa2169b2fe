/*
 * Gives a record's status codes 0 to 3: normal, abnormal, approving and approved.
 */
package com.lannelix.facecn.model;

public class HrRecordStatus {
	public static final int NORMAL = 0x00000000;//正常
	
	public static final int UNORMAL = 0x00000001;//异常
	
	public static final int APPROVING = 0x00000002;//审核中
	
	
	public static final int ARRPOVED = 0x00000003;//审核通过
}
