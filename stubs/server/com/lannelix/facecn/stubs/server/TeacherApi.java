/*
 * Part of the server stand-in (see StubServer): /Teacher/* of the school server: applications to
 * become a school's teacher (table teacherSigns) and requests to join a class or bus (joinSigns),
 * each {ID, PersonID, AppID or DivisionID, DateTime, Flag}, Flag 1 pending, 3 agreed, 4
 * disagreed, 6 revoked; and the teachers of a class or bus (teacherDivisions).
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherApi {

	static final int PENDING = 1;
	static final int AGREE = 3;
	static final int DISAGREE = 4;
	static final int REVOKED = 6;

	/** An application to become a teacher of the school whose code is BindCode. */
	public static String BindCode(Req r) throws Exception {
		Session s = r.session();
		JSONObject school = Store.find("schools", "Code", r.need("BindCode"));
		if (school == null) {
			throw new Api.Fail(5, "幼儿园代码不存在");
		}
		if (member(s.personID, school.getString("AppID"), 4) != null) {
			throw new Api.Fail(7, "已是该园老师");
		}
		Store.add("teacherSigns", new JSONObject().put("ID", Store.newId("TS")).put("PersonID", s.personID)
				.put("AppID", school.getString("AppID")).put("DateTime", Store.now()).put("Flag", PENDING));
		return Api.ok();
	}

	/**
	 * The caller's own applications (PersonID), or a headmaster's list of the applications to the
	 * token's school made from StartTime to EndTime.
	 */
	public static String GetTeacherSign(Req r) throws Exception {
		Session s = r.session();
		JSONArray list = new JSONArray();
		if (r.has("PersonID")) {
			if (!r.get("PersonID").equals(s.personID)) {
				throw new Api.Fail(6, "无权查看");
			}
			for (JSONObject t : Store.all("teacherSigns", "PersonID", s.personID)) {
				list.put(teacherRow(t));
			}
			return Api.ok(list);
		}
		head(s);
		for (JSONObject t : Store.all("teacherSigns", "AppID", s.appID)) {
			if (inRange(t, r)) {
				list.put(teacherRow(t));
			}
		}
		return Api.ok(list);
	}

	/** The applicant withdraws a pending application. */
	public static String CancelTeacherSign(Req r) throws Exception {
		Session s = r.session();
		JSONObject t = Store.find("teacherSigns", "ID", r.need("ID"));
		if (t == null || !t.getString("PersonID").equals(s.personID)) {
			throw new Api.Fail(5, "申请不存在");
		}
		pending(t).put("Flag", REVOKED);
		return Api.ok();
	}

	/** The caller stops being a teacher of the token's school, and of its classes and buses. */
	public static String ExitSchool(Req r) throws Exception {
		Session s = r.session();
		JSONObject m = member(s.personID, s.school().getString("AppID"), 4);
		if (m == null) {
			throw new Api.Fail(8, "不是该园老师");
		}
		Store.remove("members", m);
		for (JSONObject td : Store.all("teacherDivisions", "PersonID", s.personID)) {
			JSONObject d = Store.find("divisions", "DivisionID", td.getString("DivisionID"));
			if (d != null && d.getString("AppID").equals(s.appID)) {
				Store.remove("teacherDivisions", td);
			}
		}
		return Api.ok();
	}

	/**
	 * A headmaster's decision on one application (ID and approveCode), or, with SignatureID and
	 * approved, a face-enrolment approval: the same as Signature/Confirm.
	 */
	public static String BatchConfirm(Req r) throws Exception {
		return r.has("SignatureID") ? SignatureApi.Confirm(r) : confirmTeacherSign(r);
	}

	/** BatchConfirm with ID and approveCode: agreeing makes the applicant a teacher (AccountCode 4). */
	static String confirmTeacherSign(Req r) throws Exception {
		Session s = r.session();
		head(s);
		JSONObject t = Store.find("teacherSigns", "ID", r.need("ID"));
		if (t == null || !t.getString("AppID").equals(s.appID)) {
			throw new Api.Fail(5, "申请不存在");
		}
		int code = approveCode(r);
		pending(t).put("Flag", code).put("ApproveDesc", r.get("desc"));
		if (code == AGREE && member(t.getString("PersonID"), s.appID, 4) == null) {
			Store.add("members", new JSONObject().put("PersonID", t.getString("PersonID"))
					.put("AppID", s.appID).put("AccountCode", 4));
		}
		return Api.ok();
	}

	/** Requests to join a class or bus from StartTime to EndTime: the school's for a headmaster, else the caller's divisions'. */
	public static String GetJoinClassSign(Req r) throws Exception {
		Session s = r.session();
		JSONArray list = new JSONArray();
		for (JSONObject j : Store.all("joinSigns", null, null)) {
			JSONObject d = Store.find("divisions", "DivisionID", j.getString("DivisionID"));
			if (d != null && mayApprove(s, d) && inRange(j, r)) {
				list.put(new JSONObject().put("ID", j.getString("ID")).put("CreateTime", j.getString("DateTime"))
						.put("Name", name(j.getString("PersonID"))).put("Flag", j.getInt("Flag"))
						.put("DivisionName", d.getString("Name")));
			}
		}
		return Api.ok(list);
	}

	/** A decision on one join request: agreeing makes the teacher one of that class's or bus's teachers. */
	public static String BatchJCConfirm(Req r) throws Exception {
		Session s = r.session();
		JSONObject j = Store.find("joinSigns", "ID", r.need("ID"));
		JSONObject d = j == null ? null : Store.find("divisions", "DivisionID", j.getString("DivisionID"));
		if (d == null || !mayApprove(s, d)) {
			throw new Api.Fail(5, "申请不存在");
		}
		int code = approveCode(r);
		pending(j).put("Flag", code).put("ApproveDesc", r.get("desc"));
		if (code == AGREE && !DivisionApi.teaches(j.getString("PersonID"), d.getString("DivisionID"))) {
			Store.add("teacherDivisions", new JSONObject().put("PersonID", j.getString("PersonID"))
					.put("DivisionID", d.getString("DivisionID")));
		}
		return Api.ok();
	}

	/** A teacher asks to join each class or bus of the comma list ClassID (empty elements ignored). */
	public static String JoinClass(Req r) throws Exception {
		Session s = r.session();
		if (!s.staff()) {
			throw new Api.Fail(6, "不是该园老师");
		}
		int n = 0;
		for (String id : r.need("ClassID").split(",")) {
			JSONObject d = id.isEmpty() ? null : Store.find("divisions", "DivisionID", id);
			if (!id.isEmpty() && (d == null || !d.getString("AppID").equals(s.appID))) {
				throw new Api.Fail(5, "班级不存在");
			}
			if (d != null) {
				Store.add("joinSigns", new JSONObject().put("ID", Store.newId("JS")).put("PersonID", s.personID)
						.put("DivisionID", id).put("DateTime", Store.now()).put("Flag", PENDING));
				n++;
			}
		}
		if (n == 0) {
			throw new Api.Fail(1, "缺少参数 ClassID");
		}
		return Api.ok();
	}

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
		for (JSONObject td : Store.all("teacherDivisions", "PersonID", r.need("TeacherID"))) {
			if (td.getString("DivisionID").equals(d.getString("DivisionID"))) {
				Store.remove("teacherDivisions", td);
				return Api.ok();
			}
		}
		throw new Api.Fail(8, "不是该班老师");
	}

	static JSONObject teacherRow(JSONObject t) throws Exception {
		JSONObject school = Store.find("schools", "AppID", t.getString("AppID"));
		return new JSONObject().put("ID", t.getString("ID")).put("CreateTime", t.getString("DateTime"))
				.put("Name", name(t.getString("PersonID"))).put("Flag", t.getInt("Flag"))
				.put("DivisionName", school.getString("Name")).put("SchoolCode", school.getString("Code"));
	}

	static JSONObject member(String personID, String appID, int accountCode) {
		for (JSONObject m : Store.all("members", "PersonID", personID)) {
			if (m.optString("AppID").equals(appID) && m.optInt("AccountCode") == accountCode) {
				return m;
			}
		}
		return null;
	}

	static void head(Session s) throws Api.Fail {
		if ((s.code() & 3) == 0) {
			throw new Api.Fail(6, "无权审批");
		}
	}

	/** A headmaster approves for the divisions of the school, a teacher for the divisions he teaches. */
	static boolean mayApprove(Session s, JSONObject d) throws Exception {
		return d.getString("AppID").equals(s.appID)
				&& ((s.code() & 3) != 0 || (s.staff() && DivisionApi.teaches(s.personID, d.getString("DivisionID"))));
	}

	static JSONObject pending(JSONObject request) throws Exception {
		if (request.getInt("Flag") != PENDING) {
			throw new Api.Fail(7, "申请已处理");
		}
		return request;
	}

	static int approveCode(Req r) throws Exception {
		String code = r.need("approveCode");
		if (!code.equals("3") && !code.equals("4")) {
			throw new Api.Fail(1, "审批意见无效");
		}
		return Integer.parseInt(code);
	}

	static boolean inRange(JSONObject o, Req r) throws Exception {
		String t = o.getString("DateTime");
		return t.compareTo(r.need("StartTime")) >= 0 && t.compareTo(r.need("EndTime")) <= 0;
	}

	static String name(String personID) throws Exception {
		JSONObject p = Store.find("persons", "ID", personID);
		return p == null ? "" : p.getString("Name");
	}
}
