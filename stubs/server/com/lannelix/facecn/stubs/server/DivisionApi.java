/*
 * Part of the server stand-in (see StubServer): /Division/* of the school server.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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

	/** The school's grades (level 2) as getGradeManage reads them. */
	public static String GetLevelDivision(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject d : Store.all("divisions", "AppID", r.session().school().getString("AppID"))) {
			if (d.optInt("Level") == 2) {
				list.put(Store.pick(d, "DivisionID", "Name"));
			}
		}
		return Api.ok(list);
	}

	/**
	 * A new class (level 3, in the grade parentId) or bus (level 4, its line in remark) of the
	 * token's school, with a new face group number; its creator becomes one of its teachers.
	 */
	public static String SaveDivision(Req r) throws Exception {
		Session s = r.session();
		String appID = s.school().getString("AppID");
		if (!s.staff()) {
			throw new Api.Fail(3, "没有权限");
		}
		String level = r.need("level");
		String name = r.need("name");
		String parent = "";
		if (level.equals("3")) {
			parent = r.need("parentId");
			JSONObject grade = Store.find("divisions", "DivisionID", parent);
			if (grade == null || !grade.getString("AppID").equals(appID) || grade.optInt("Level") != 2) {
				throw new Api.Fail(5, "年级不存在");
			}
		} else if (!level.equals("4")) {
			throw new Api.Fail(1, "参数错误 level");
		}
		int logicCode = 0;
		for (JSONObject d : Store.all("divisions", null, null)) {
			if (d.optString("AppID").equals(appID) && d.optString("Level").equals(level)
					&& d.optString("ParentID").equals(parent) && d.optString("Name").equals(name)) {
				throw new Api.Fail(4, "名称已存在");
			}
			logicCode = Math.max(logicCode, d.optInt("LogicCode"));
		}
		String id = Store.newId("D");
		Store.add("divisions", new JSONObject().put("DivisionID", id).put("AppID", appID)
				.put("Level", Integer.parseInt(level)).put("Name", name).put("ParentID", parent)
				.put("Remark", r.get("remark")).put("LogicCode", logicCode + 1));
		Store.add("teacherDivisions", new JSONObject().put("PersonID", s.personID).put("DivisionID", id));
		return Api.ok();
	}

	/** The school's grades, each with its classes, as getGradeClassList reads them. */
	public static String GetAllDivision(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : level(r.session(), 2)) {
			JSONArray classes = new JSONArray();
			for (JSONObject c : Store.all("divisions", "ParentID", g.getString("DivisionID"))) {
				if (c.optInt("Level") == 3) {
					classes.put(Store.pick(c, "DivisionID", "Name"));
				}
			}
			list.put(Store.pick(g, "DivisionID", "Name").put("Class", classes));
		}
		return Api.ok(list);
	}

	/** All of the school's classes (level 3) as getClassList reads them. */
	public static String GetClassDivision(Req r) throws Exception {
		return Api.ok(classList(level(r.session(), 3)));
	}

	/** All of the school's buses (level 4) as getClassList reads them. */
	public static String GetSchoolBuses(Req r) throws Exception {
		return Api.ok(classList(level(r.session(), 4)));
	}

	/** The token's school's divisions of a level. */
	static List<JSONObject> level(Session s, int level) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject d : Store.all("divisions", "AppID", s.school().getString("AppID"))) {
			if (d.optInt("Level") == level) {
				list.add(d);
			}
		}
		return list;
	}

	static JSONArray classList(List<JSONObject> divisions) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject d : divisions) {
			list.put(Store.pick(d, "DivisionID", "Name", "LogicCode", "Remark"));
		}
		return list;
	}

	/** The token's school's division of that id and one of the levels, or a failure. */
	static JSONObject division(Session s, String id, int... levels) throws Exception {
		JSONObject d = Store.find("divisions", "DivisionID", id);
		if (d != null && d.getString("AppID").equals(s.school().getString("AppID"))) {
			for (int level : levels) {
				if (d.optInt("Level") == level) {
					return d;
				}
			}
		}
		throw new Api.Fail(5, "班级不存在");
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
