/*
 * Integer codes for a request's state, where zero is the invalid value.
 */
package com.lannelix.facecn.model;

public class RequestStatus {
    static public final int NG = 0;
    static public final int START = 1;      //开始
    static public final int END = 2;        //结束
    static public final int APPROVING = 3;  //审批中
    static public final int REVOKE = 4;  //撤销
}
