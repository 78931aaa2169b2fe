/*
 * Holds a registration reply's code, both login strings and error text.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

public class CompanyRegist implements Serializable {
	public String mCode;
	public String mTeacherLogin;
	public String mGuardianLogin;
	public String mErrorDesc;
}
