/*
 * Holds coordinate-type name strings and a five-value float weight table as static fields.
 */
package com.lannelix.facecn.service;

public class Utils {
	public  static final String CoorType_BD09LL="bd09ll";//百度
	public  static final String CoorType_BD09MC="bd09";//百度墨卡托
	public  static final String CoorType_GCJ02="gcj02";//国测局
    public static float[] EARTH_WEIGHT={ 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };
}
