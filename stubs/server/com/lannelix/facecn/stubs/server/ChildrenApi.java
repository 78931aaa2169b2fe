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
