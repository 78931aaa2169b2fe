/*
 * Part of the server stand-in (see StubServer): the answer envelope the app reads,
 * {"Code":"0","Result":...} or {"Code":"<n>","ErrorDesc":"..."}.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONObject;

public class Api {

	/** A request the server refuses, answered with its code and description. */
	public static class Fail extends Exception {
		final int code;

		public Fail(int code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	public static String ok() throws Exception {
		return new JSONObject().put("Code", "0").put("Result", "").toString();
	}

	public static String ok(Object result) throws Exception {
		return new JSONObject().put("Code", "0").put("Result", result).toString();
	}

	public static String fail(int code, String desc) throws Exception {
		return new JSONObject().put("Code", String.valueOf(code)).put("ErrorDesc", desc).toString();
	}
}
