/*
 * Integer sign-in status codes, where zero is the invalid value and the rest are sparse.
 */
package com.lannelix.facecn.model;

public class SignInStatus {
    static public final int NG = 0;
    static public final int Agree = 3;          // 同意
    static public final int Disagree = 4;       // 不同意
    static public final int Cancel = 6;
}
