/*
 * Part of the server stand-in (see StubServer): /Account/* of the school server.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AccountApi {

	/** A new kindergarten with its school code, and its headmaster's account (AccountCode 2). */
	public static String Register(Req r) throws Exception {
		String login = r.need("userName");
		if (Store.find("persons", "Login", login) != null) {
			throw new Api.Fail(3, "账号已存在");
		}
		int code = 100000;
		for (JSONObject s : Store.all("schools", null, null)) {
			code = Math.max(code, s.getInt("Code"));
		}
		JSONObject school = Store.add("schools", new JSONObject().put("AppID", Store.newId("S"))
				.put("Name", r.need("GroupName")).put("Code", String.valueOf(code + 1))
				.put("Email", r.get("email")));
		JSONObject person = newPerson(r.need("Name"), login, r.need("password"));
		person.put("Phone", r.get("phone"));
		Store.add("members", new JSONObject().put("PersonID", person.getString("ID"))
				.put("AppID", school.getString("AppID")).put("AccountCode", 2));
		return Api.ok();
	}

	/** A guardian's own account (login = phone), with no school and no child yet. */
	public static String CreateGuardian(Req r) throws Exception {
		String login = r.need("phone");
		if (Store.find("persons", "Login", login) != null) {
			throw new Api.Fail(3, "账号已存在");
		}
		newPerson(r.need("Name"), login, r.need("Password"));
		return Api.ok();
	}

	/** One entry per account of the person: each school role, and a guardian's schools. */
	public static String Login(Req r) throws Exception {
		JSONObject person = Store.find("persons", "Login", r.get("account"));
		if (person == null || !person.getString("Password").equalsIgnoreCase(r.get("Password"))) {
			throw new Api.Fail(4, "用户名或密码错误");
		}
		String id = person.getString("ID");
		JSONArray entries = new JSONArray();
		for (JSONObject m : Store.all("members", "PersonID", id)) {
			JSONObject school = Store.find("schools", "AppID", m.getString("AppID"));
			String className = "";
			for (JSONObject td : Store.all("teacherDivisions", "PersonID", id)) {
				JSONObject d = Store.find("divisions", "DivisionID", td.getString("DivisionID"));
				if (d != null && d.getString("AppID").equals(school.getString("AppID")) && className.isEmpty()) {
					className = d.getString("Name");
				}
			}
			entries.put(entry(person, school, m.getInt("AccountCode"), className, person.getString("Name")));
		}
		List<String> schools = new ArrayList<String>();
		for (JSONObject gc : Store.all("guardianChildren", "PersonID", id)) {
			JSONObject child = Store.find("children", "ChildrenID", gc.getString("ChildrenID"));
			if (child != null && !schools.contains(child.getString("AppID"))) {
				schools.add(child.getString("AppID"));
				JSONObject d = Store.find("divisions", "DivisionID", child.getString("DivisionID"));
				entries.put(entry(person, Store.find("schools", "AppID", child.getString("AppID")), 8,
						d == null ? "" : d.getString("Name"), child.getString("Name") + gc.getString("RelateName")));
			}
		}
		if (entries.length() == 0) {
			entries.put(entry(person, null, 8, "", person.getString("Name")));
		}
		return Api.ok(entries);
	}

	/** A new password, after the old one is checked. */
	public static String ChangePassword(Req r) throws Exception {
		JSONObject person = r.person();
		if (!person.getString("Password").equalsIgnoreCase(r.get("OldPassword"))) {
			throw new Api.Fail(6, "原密码错误");
		}
		person.put("Password", r.need("newPassword").toLowerCase());
		return Api.ok();
	}

	static JSONObject entry(JSONObject person, JSONObject school, int code, String className, String alias)
			throws Exception {
		String appID = school == null ? "" : school.getString("AppID");
		return new JSONObject().put("AccountCode", code).put("AppID", appID).put("AppToken", DetectFaceApi.faceToken(appID))
				.put("Token", Session.token(person.getString("ID"), appID))
				.put("EmployeeID", person.getString("ID"))
				.put("SchoolName", school == null ? "" : school.getString("Name"))
				.put("EntryPriseKey", school == null ? "" : school.getString("Code"))
				.put("GradeName", "").put("ClassName", className)
				.put("UserName", person.getString("Login")).put("AliasName", alias);
	}

	static JSONObject newPerson(String name, String login, String password) throws Exception {
		return Store.add("persons", new JSONObject().put("ID", Store.newId("P")).put("Name", name)
				.put("Login", login).put("Phone", login).put("Password", password.toLowerCase())
				.put("Photo", "").put("IOSPersonID", ""));
	}
}
