/*
 * Holds one class's group ID, ID, name and remark.
 */
package com.lannelix.facecn.model;

public class ClassManage {
	public long mGroupID;
	
	public String mClassID;
	
	public String mClassName;
	
	public String mRemark;
	
	
}
