/*
 * Part of the server stand-in (see StubServer): /Guardian/* of the school server.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GuardianApi {

	/** The guardians of a child the token may see (getSnPersonInfo), NickName = the child's name + the relation. */
	public static String GetByChildren(Req r) throws Exception {
		JSONObject c = ChildrenApi.child(r.session(), r.need("ChildrenID"));
		JSONArray list = new JSONArray();
		for (JSONObject link : Store.all("guardianChildren", "ChildrenID", c.getString("ChildrenID"))) {
			JSONObject p = Store.find("persons", "ID", link.getString("PersonID"));
			if (p != null) {
				list.put(item(p, c.getString("Name") + link.getString("RelateName")));
			}
		}
		return Api.ok(list);
	}

	/**
	 * A guardian of the child in children ("id:name:relation"): the person whose login is loginName,
	 * or a new one (password 123456) who logs in with it; the posted photo becomes theirs, and the
	 * faces of faceID (Detect/ByImage of the child's school) are enrolled as theirs.
	 */
	public static String Create(Req r) throws Exception {
		Session s = r.session();
		String[] children = r.need("children").split(":", 3);
		if (children.length < 3 || children[2].isEmpty()) {
			throw new Api.Fail(1, "缺少参数 children");
		}
		JSONObject c = ChildrenApi.child(s, children[0]);
		JSONObject p = Store.find("persons", "Login", r.need("loginName"));
		if (p == null) {
			p = AccountApi.newPerson(r.need("guardianName"), r.get("loginName"), "e10adc3949ba59abbe56e057f20f883e");
			p.put("Phone", r.need("phone"));
		} else if (ChildrenApi.link(p.getString("ID"), children[0]) != null) {
			throw new Api.Fail(7, "已绑定该幼儿");
		}
		if (!r.get("faceID").isEmpty()) {
			PersonFaceApi.enrol(c.getString("AppID"), p.getString("ID"), PersonFaceApi.photos(c.getString("AppID"), r.get("faceID")));
		}
		if (r.image() != null) {
			p.put("Photo", Store.savePhoto(r.image()));
		}
		Store.add("guardianChildren", new JSONObject().put("PersonID", p.getString("ID"))
				.put("ChildrenID", c.getString("ChildrenID")).put("RelateName", children[2]));
		return Api.ok();
	}

	/** The guardians of the token's school whose name or phone holds filterCondition (getSnPersonInfo). */
	public static String GetGuardianByFilter(Req r) throws Exception {
		String appID = r.session().school().getString("AppID");
		String text = r.get("filterCondition");
		JSONArray list = new JSONArray();
		List<String> ids = new ArrayList<String>();
		for (JSONObject link : Store.all("guardianChildren", null, null)) {
			JSONObject c = Store.find("children", "ChildrenID", link.getString("ChildrenID"));
			JSONObject p = Store.find("persons", "ID", link.getString("PersonID"));
			if (c != null && p != null && c.getString("AppID").equals(appID) && !ids.contains(p.getString("ID"))
					&& (p.getString("Name").contains(text) || p.optString("Phone").contains(text))) {
				ids.add(p.getString("ID"));
				list.put(item(p, ""));
			}
		}
		return Api.ok(list);
	}

	/**
	 * A child's guardian GuardianID gets the name guardianName, the phone phone (and the login, when
	 * it logged in with its phone) and the relation RelateName to the child ChildrenID.
	 */
	public static String Update(Req r) throws Exception {
		JSONObject c = ChildrenApi.child(r.session(), r.need("ChildrenID"));
		JSONObject link = ChildrenApi.link(r.need("GuardianID"), c.getString("ChildrenID"));
		if (link == null) {
			throw new Api.Fail(8, "未绑定该幼儿");
		}
		JSONObject p = Store.find("persons", "ID", link.getString("PersonID"));
		String phone = r.need("phone");
		if (p.getString("Login").equals(p.optString("Phone")) && !phone.equals(p.getString("Login"))) {
			if (Store.find("persons", "Login", phone) != null) {
				throw new Api.Fail(3, "账号已存在");
			}
			p.put("Login", phone);
		}
		p.put("Name", r.need("guardianName")).put("Phone", phone);
		link.put("RelateName", r.need("RelateName"));
		return Api.ok();
	}

	static JSONObject item(JSONObject p, String nickName) throws Exception {
		return new JSONObject().put("NickName", nickName).put("GuardianID", p.getString("ID"))
				.put("GuardianName", p.getString("Name")).put("PhotoUrl", Store.photoUrl(p.optString("Photo")))
				.put("Phone", p.optString("Phone")).put("IOSPersonID", p.optString("IOSPersonID"));
	}

	/** The token's person (getEmployeeInfo): its photo, whether its face is enrolled, its children. */
	public static String Get(Req r) throws Exception {
		Session s = r.session();
		String children = "";
		for (JSONObject c : ChildrenApi.linked("guardianChildren", "PersonID", s.personID)) {
			children += (children.isEmpty() ? "" : ",") + c.getString("ChildrenID") + ":" + c.getString("Name");
		}
		return Api.ok(new JSONObject().put("ID", s.personID).put("Name", s.person.getString("Name"))
				.put("Photo", Store.photoUrl(s.person.optString("Photo")))
				.put("IsRegistered", !s.person.optString("IOSPersonID").isEmpty()).put("Children", children)
				.put("IOSPersonID", s.person.optString("IOSPersonID")));
	}

	/** The guardians of the token's school (getGuardianList), with their face PersonID. */
	public static String TGetGuardianList(Req r) throws Exception {
		String appID = r.session().school().getString("AppID");
		JSONArray list = new JSONArray();
		List<String> ids = new ArrayList<String>();
		for (JSONObject gc : Store.all("guardianChildren", null, null)) {
			JSONObject c = Store.find("children", "ChildrenID", gc.getString("ChildrenID"));
			JSONObject p = Store.find("persons", "ID", gc.getString("PersonID"));
			if (c != null && p != null && c.getString("AppID").equals(appID) && !ids.contains(p.getString("ID"))) {
				ids.add(p.getString("ID"));
				list.put(Store.pick(p, "ID", "Name", "IOSPersonID"));
			}
		}
		return Api.ok(list);
	}

	/** The token's guardian's own face-enrolment requests of the month. */
	public static String GetMySignature(Req r) throws Exception {
		return SignatureApi.list(r, "GuardianID", r.session().personID);
	}

	/** The face-enrolment requests of the month of the token's school, for its staff to approve. */
	public static String GetSignature(Req r) throws Exception {
		Session s = r.session();
		if (!s.staff()) {
			throw new Api.Fail(3, "无权审批");
		}
		return SignatureApi.list(r, "AppID", s.school().getString("AppID"));
	}
}
