/*
 * Holds, as a string constant, the custom permission name used for JPush messages.
 */
package com.lannelix.facecn;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.lannelix.facecn.permission.JPUSH_MESSAGE";
	}
}
