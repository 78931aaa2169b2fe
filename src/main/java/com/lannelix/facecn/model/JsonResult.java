/*
 * Holds a reply's integer code and description; UserRegistActivity treats code 0 as success.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

public class JsonResult implements Serializable{
	public int mCode;
	public String mDesc;
	
	public JsonResult(int nCode, String strDesc){
		this.mCode = nCode;
		this.mDesc = strDesc;
	}
}
