/*
 * Integer codes for request kinds, where zero marks an invalid request; the values are sparse (1,
 * 2, 5, 8, 9), so compare against the named constants.
 */
package com.lannelix.facecn.model;

public class RequestType {
    static public final int NG = 0;             // 无效请求
    static public final int OVERTIME = 1;       // 加班请求
    static public final int LEAVE = 2;          // 请假请求
    static public final int OUTSIDE_ATT = 9;    //外勤申请
    static public final int REGISTER = 5;       //补卡
    static public final int FACE_ENROLL = 8;    //录入人脸
}
