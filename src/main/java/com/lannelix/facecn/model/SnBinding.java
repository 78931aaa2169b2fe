/*
 * Links an SN code string to a child's name, ID and class.
 */
package com.lannelix.facecn.model;

public class SnBinding {
    public String mSnCode;
    public String mChildrenName;
    public String mChildrenID;
    public String mClassName;
}
