/*
 * Part of the server stand-in (see StubServer): /Teacher/* of the school server: the teachers of a
 * class or bus (table teacherDivisions) and requests to join one (joinRequests {ID, PersonID,
 * DivisionID, AppID, CreateTime, Flag 0 pending}).
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TeacherApi {

	/** The teachers of a class or bus of the token's school, as getTeacher reads them. */
	public static String GetTeachersByClass(Req r) throws Exception {
		JSONObject d = DivisionApi.division(r.session(), r.need("DivisionID"), 3, 4);
		JSONArray list = new JSONArray();
		for (JSONObject td : Store.all("teacherDivisions", "DivisionID", d.getString("DivisionID"))) {
			JSONObject p = Store.find("persons", "ID", td.getString("PersonID"));
			if (p != null) {
				list.put(Store.pick(p, "ID", "Name"));
			}
		}
		return Api.ok(list);
	}

	/** The teacher TeacherID stops teaching the class or bus ClassID (staff of its school only). */
	public static String ExitClass(Req r) throws Exception {
		Session s = r.session();
		if (!s.staff()) {
			throw new Api.Fail(3, "没有权限");
		}
		JSONObject d = DivisionApi.division(s, r.need("ClassID"), 3, 4);
		String teacher = r.need("TeacherID");
		for (JSONObject td : Store.all("teacherDivisions", "PersonID", teacher)) {
			if (td.getString("DivisionID").equals(d.getString("DivisionID"))) {
				Store.remove("teacherDivisions", td);
				return Api.ok();
			}
		}
		throw new Api.Fail(8, "不是该班老师");
	}

	/** A pending request of the token's person to join each class or bus of the comma list ClassID. */
	public static String JoinClass(Req r) throws Exception {
		Session s = r.session();
		if (!s.staff()) {
			throw new Api.Fail(3, "没有权限");
		}
		List<JSONObject> divisions = new ArrayList<JSONObject>();
		for (String id : ChildrenApi.ids(r.need("ClassID"))) {
			divisions.add(DivisionApi.division(s, id, 3, 4));
		}
		if (divisions.isEmpty()) {
			throw new Api.Fail(1, "缺少参数 ClassID");
		}
		for (JSONObject d : divisions) {
			Store.add("joinRequests", new JSONObject().put("ID", Store.newId("JR")).put("PersonID", s.personID)
					.put("DivisionID", d.getString("DivisionID")).put("AppID", s.appID)
					.put("CreateTime", Store.now()).put("Flag", 0));
		}
		return Api.ok();
	}
}
