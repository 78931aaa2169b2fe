/*
 * Integer codes for receive or send, where 2 means unknown.
 */
package com.lannelix.facecn.model;

public class SignInType {
    static public final int RECEIVE = 0;
    static public final int SEND = 1;
    static public final int Unknown = 2;
}
