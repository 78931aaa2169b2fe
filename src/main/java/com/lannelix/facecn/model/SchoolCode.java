/*
 * Pairs a school's code string with its display name.
 */
package com.lannelix.facecn.model;

public class SchoolCode {
    public String mSchoolCode;
    public String mSchoolName;
}
