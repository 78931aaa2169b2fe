/*
 * Gives each account role its own bit, so roles can be joined with OR; for example,
 * Teacher|ClassAdmin = 0x14.
 */
package com.lannelix.facecn.model;

public class AccountCode {
    public static final int SuperAdmin = 0x00000001;
    public static final int Admin = 0x00000002;
    public static final int Teacher = 0x00000004;
    public static final int Guardian = 0x00000008;
    public static final int ClassAdmin = 0x00000010;
    public static final int ParentRepresent = 0x00000020;

}
