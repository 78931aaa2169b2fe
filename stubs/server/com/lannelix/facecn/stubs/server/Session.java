/*
 * Part of the server stand-in (see StubServer): a login token names its person and school, so
 * that a token stays valid across restarts of the stand-in, as the app's auto-login needs.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONObject;

public class Session {

	public final String personID;
	public final String appID;
	public final JSONObject person;
	/** The token's school, or null for an account that belongs to none yet. */
	public final JSONObject school;

	private Session(String personID, String appID, JSONObject person, JSONObject school) {
		this.personID = personID;
		this.appID = appID;
		this.person = person;
		this.school = school;
	}

	public static String token(String personID, String appID) {
		return "tk" + personID + "_" + appID;
	}

	static Session of(String token) {
		if (!token.startsWith("tk") || token.indexOf('_') < 0) {
			return null;
		}
		String personID = token.substring(2, token.indexOf('_'));
		String appID = token.substring(token.indexOf('_') + 1);
		JSONObject person = Store.find("persons", "ID", personID);
		JSONObject school = Store.find("schools", "AppID", appID);
		if (person == null || (!appID.isEmpty() && school == null)) {
			return null;
		}
		return new Session(personID, appID, person, school);
	}

	/** The person's AccountCodes at the token's school, OR-ed (0 for none: a guardian only). */
	public int code() {
		int code = 0;
		for (JSONObject m : Store.all("members", "PersonID", personID)) {
			code |= m.optString("AppID").equals(appID) ? m.optInt("AccountCode") : 0;
		}
		return code;
	}

	/** Whether the person is staff (superadmin, headmaster or teacher) of the token's school. */
	public boolean staff() {
		return (code() & 7) != 0;
	}

	/** The school, or a failure for an account that belongs to none. */
	public JSONObject school() throws Api.Fail {
		if (school == null) {
			throw new Api.Fail(2, "尚未加入幼儿园");
		}
		return school;
	}
}
