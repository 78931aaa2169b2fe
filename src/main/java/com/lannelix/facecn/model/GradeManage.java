/*
 * Holds a grade's ID, its name and its classes.
 */
package com.lannelix.facecn.model;

import java.util.List;

public class GradeManage {
	public String mGradeID;
	
	public String mGradeName;
	
	public List<ClassManage> mClassList;
}
