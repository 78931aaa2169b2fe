/*
 * Part of the server stand-in (see StubServer): /Division/* of the school server.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivisionApi {

	/**
	 * The caller's divisions of a level (3 class, 4 bus) as getClassList reads them: all of the
	 * school's for a headmaster, the ones a teacher belongs to otherwise.
	 */
	public static String GetMyClass(Req r) throws Exception {
		Session s = r.session();
		String level = r.need("level");
		boolean head = (s.code() & 3) != 0;
		JSONArray list = new JSONArray();
		for (JSONObject d : Store.all("divisions", "AppID", s.school().getString("AppID"))) {
			if (d.optString("Level").equals(level) && (head || teaches(s.personID, d.getString("DivisionID")))) {
				list.put(Store.pick(d, "DivisionID", "Name", "LogicCode", "Remark"));
			}
		}
		return Api.ok(list);
	}

	static boolean teaches(String personID, String divisionID) {
		for (JSONObject td : Store.all("teacherDivisions", "PersonID", personID)) {
			if (td.optString("DivisionID").equals(divisionID)) {
				return true;
			}
		}
		return false;
	}
}
