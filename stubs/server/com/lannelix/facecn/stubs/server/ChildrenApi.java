/*
 * Part of the server stand-in (see StubServer): /Children/* of the school server.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ChildrenApi {

	/**
	 * The children the token may see (staff: the school's; a guardian: its own there), narrowed
	 * by DivisionID (a class's pupils or a bus's riders), childrenID or guarderID.
	 */
	public static String Get(Req r) throws Exception {
		Session s = r.session();
		List<JSONObject> list = visible(s);
		String division = r.get("DivisionID");
		if (!division.isEmpty()) {
			JSONObject d = Store.find("divisions", "DivisionID", division);
			if (d == null || !d.getString("AppID").equals(s.appID)) {
				throw new Api.Fail(5, "班级不存在");
			}
			list.retainAll(d.getInt("Level") == 4 ? linked("childBus", "DivisionID", division)
					: Store.all("children", "DivisionID", division));
		}
		String child = r.get("childrenID");
		if (!child.isEmpty()) {
			if (Store.find("children", "ChildrenID", child) == null) {
				throw new Api.Fail(5, "学生不存在");
			}
			list.retainAll(Store.all("children", "ChildrenID", child));
		}
		String guarder = r.get("guarderID");
		if (!guarder.isEmpty()) {
			if (Store.find("persons", "ID", guarder) == null) {
				throw new Api.Fail(5, "家长不存在");
			}
			list.retainAll(linked("guardianChildren", "PersonID", guarder));
		}
		return Api.ok(items(list));
	}

	/** The children bound to the token's person, in every school. */
	public static String GetMyChild(Req r) throws Exception {
		return Api.ok(items(linked("guardianChildren", "PersonID", r.session().personID)));
	}

	/**
	 * A new pupil of the class DivisionID, with a new numeric binding code and the posted photo,
	 * if any.
	 */
	public static String Create(Req r) throws Exception {
		Session s = staff(r);
		JSONObject d = DivisionApi.division(s, r.need("DivisionID"), 3);
		long code = 100100;
		for (JSONObject c : Store.all("children", null, null)) {
			code = Math.max(code, Long.parseLong(c.getString("BindCode")));
		}
		byte[] photo = r.image();
		Store.add("children", new JSONObject().put("ChildrenID", Store.newId("C")).put("AppID", d.getString("AppID"))
				.put("DivisionID", d.getString("DivisionID")).put("Name", r.need("Name")).put("CardNo", r.get("cardNum"))
				.put("Gender", r.get("gender").equals("2") ? 2 : 1).put("lodging", r.get("lodging").equals("1") ? 1 : 0)
				.put("BindCode", String.valueOf(code + 1)).put("Photo", photo == null ? "" : Store.savePhoto(photo)));
		return Api.ok();
	}

	/** Deletes the pupils of the comma list childrenID, with their bus places and guardian links. */
	public static String Remove(Req r) throws Exception {
		for (JSONObject c : children(staff(r), r.need("childrenID"))) {
			Store.remove("children", c);
			for (String table : new String[] { "childBus", "guardianChildren" }) {
				for (JSONObject link : Store.all(table, "ChildrenID", c.getString("ChildrenID"))) {
					Store.remove(table, link);
				}
			}
		}
		return Api.ok();
	}

	/** Puts the children of the comma list childrenID on the bus divisionID (off any other bus). */
	public static String DistributionChildren(Req r) throws Exception {
		Session s = staff(r);
		JSONObject bus = DivisionApi.division(s, r.need("divisionID"), 4);
		for (JSONObject c : children(s, r.need("childrenID"))) {
			for (JSONObject link : Store.all("childBus", "ChildrenID", c.getString("ChildrenID"))) {
				Store.remove("childBus", link);
			}
			Store.add("childBus", new JSONObject().put("ChildrenID", c.getString("ChildrenID"))
					.put("DivisionID", bus.getString("DivisionID")));
		}
		return Api.ok();
	}

	/** Takes the children of the comma list childrenID off the bus divisionID. */
	public static String RemoveChildFromDivi(Req r) throws Exception {
		Session s = staff(r);
		String bus = DivisionApi.division(s, r.need("divisionID"), 4).getString("DivisionID");
		for (JSONObject c : children(s, r.need("childrenID"))) {
			for (JSONObject link : Store.all("childBus", "ChildrenID", c.getString("ChildrenID"))) {
				if (link.getString("DivisionID").equals(bus)) {
					Store.remove("childBus", link);
				}
			}
		}
		return Api.ok();
	}

	/** The token's session, or a failure when its person is not staff of its school. */
	static Session staff(Req r) throws Exception {
		Session s = r.session();
		if (!s.staff()) {
			throw new Api.Fail(3, "没有权限");
		}
		return s;
	}

	/** The children of the token's school named by a comma list, or a failure naming none or another. */
	static List<JSONObject> children(Session s, String list) throws Exception {
		List<JSONObject> children = new ArrayList<JSONObject>();
		for (String id : ids(list)) {
			JSONObject c = Store.find("children", "ChildrenID", id);
			if (c == null || !c.getString("AppID").equals(s.school().getString("AppID"))) {
				throw new Api.Fail(5, "学生不存在");
			}
			children.add(c);
		}
		if (children.isEmpty()) {
			throw new Api.Fail(1, "缺少参数 childrenID");
		}
		return children;
	}

	/** The non-empty elements of a comma list (the app may leave a trailing comma). */
	static List<String> ids(String list) {
		List<String> ids = new ArrayList<String>();
		for (String id : list.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/**
	 * Links a guardian to a child with a relation: the token's person to the child of BindCode,
	 * or (staff) the guardian GuardianID to the school's child ChildrenID. Once per guardian.
	 */
	public static String Bind(Req r) throws Exception {
		Session s = r.session();
		String relation = r.need("RelateName");
		JSONObject child;
		String guardian = s.personID;
		if (r.has("BindCode")) {
			child = Store.find("children", "BindCode", r.need("BindCode"));
			if (child == null) {
				throw new Api.Fail(6, "绑定码无效");
			}
		} else {
			child = child(s, r.need("ChildrenID"));
			guardian = r.need("GuardianID");
			if (Store.find("persons", "ID", guardian) == null) {
				throw new Api.Fail(5, "家长不存在");
			}
		}
		if (link(guardian, child.getString("ChildrenID")) != null) {
			throw new Api.Fail(7, "已绑定该幼儿");
		}
		Store.add("guardianChildren", new JSONObject().put("PersonID", guardian)
				.put("ChildrenID", child.getString("ChildrenID")).put("RelateName", relation));
		return Api.ok();
	}

	/** Ends the link of the guardian guardianID (the token's person, or staff for any) and the child childID. */
	public static String UnBindChild(Req r) throws Exception {
		Session s = r.session();
		String guardian = r.need("guardianID");
		JSONObject link = link(guardian, r.need("childID"));
		if (link == null) {
			throw new Api.Fail(8, "未绑定该幼儿");
		}
		if (!guardian.equals(s.personID)) {
			child(s, link.getString("ChildrenID"));
		}
		Store.remove("guardianChildren", link);
		return Api.ok();
	}

	/** A pupil's name, card, gender and boarding; its photo when one is posted. */
	public static String Update(Req r) throws Exception {
		JSONObject c = child(r.session(), r.need("ChildrenID"));
		c.put("Name", r.need("Name")).put("CardNo", r.get("cardNum"))
				.put("Gender", Integer.parseInt(r.need("gender"))).put("lodging", Integer.parseInt(r.need("lodging")));
		if (r.image() != null) {
			c.put("Photo", Store.savePhoto(r.image()));
		}
		return Api.ok();
	}

	/** The child the token may see, or a failure. */
	static JSONObject child(Session s, String id) throws Exception {
		for (JSONObject c : visible(s)) {
			if (c.getString("ChildrenID").equals(id)) {
				return c;
			}
		}
		throw new Api.Fail(5, "学生不存在");
	}

	/** The link of the guardian and the child, or null. */
	static JSONObject link(String guardian, String child) {
		for (JSONObject link : Store.all("guardianChildren", "PersonID", guardian)) {
			if (link.optString("ChildrenID").equals(child)) {
				return link;
			}
		}
		return null;
	}

	/** The children of the token's school that its person may see. */
	static List<JSONObject> visible(Session s) throws Exception {
		List<JSONObject> list = Store.all("children", "AppID", s.school().getString("AppID"));
		if (!s.staff()) {
			list.retainAll(linked("guardianChildren", "PersonID", s.personID));
		}
		return list;
	}

	/** The children named by the ChildrenID of the link table's records whose field equals the value. */
	static List<JSONObject> linked(String table, String key, String value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject link : Store.all(table, key, value)) {
			JSONObject c = Store.find("children", "ChildrenID", link.optString("ChildrenID"));
			if (c != null) {
				list.add(c);
			}
		}
		return list;
	}

	/** The children as JsonParse.getChildren reads them. */
	static JSONArray items(List<JSONObject> children) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject c : children) {
			JSONObject d = Store.find("divisions", "DivisionID", c.optString("DivisionID"));
			items.put(Store.pick(c, "ChildrenID", "Name", "CardNo", "BindCode", "Gender", "lodging", "AppID")
					.put("PhotoUrl", Store.photoUrl(c.optString("Photo")))
					.put("DivisionName", d == null ? "" : d.getString("Name")));
		}
		return items;
	}
}
