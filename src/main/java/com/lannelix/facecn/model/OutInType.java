/*
 * Integer direction codes, where zero means the direction is unknown.
 */
package com.lannelix.facecn.model;

public class OutInType {
    static public final int Unknown = 0;
    static public final int OUT = 1;
    static public final int IN = 2;
}
