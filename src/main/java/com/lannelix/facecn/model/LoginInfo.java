/*
 * Holds one login's public account code, identity strings, app credentials and school, class and
 * grade details, with no behavior of its own.
 */
package com.lannelix.facecn.model;

public class LoginInfo {

    public int mAccountCode;

    public String EmployeeID;
    public String Token;
    public String UserName;
    public String AliasName;
    public String AppID;
    public String AppToken;
    public String mSchoolCode;
    public String mSchoolName;
    public String ClassName;
    public String GradeName; //学生所在班级的年级名称
}
