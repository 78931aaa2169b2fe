/*
 * Part of the server stand-in (see StubServer): /Temperature/* of the school server (children's temperatures).
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TemperatureApi {

	/** The temperatures in [StartTime, EndTime] of the children the token may see, oldest first. */
	public static String Query(Req r) throws Exception {
		String start = r.need("StartTime");
		String end = r.need("EndTime");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject c : ChildrenApi.visible(r.session())) {
			JSONObject d = Store.find("divisions", "DivisionID", c.optString("DivisionID"));
			for (JSONObject t : Store.all("temperatures", "ChildrenID", c.getString("ChildrenID"))) {
				String time = t.getString("DateTime");
				if (time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
					items.add(Store.pick(t, "RecordID", "TemperatureVal", "DateTime", "TeacherName", "Desc")
							.put("ChildID", c.getString("ChildrenID")).put("Name", c.getString("Name"))
							.put("DivisionName", d == null ? "" : d.getString("Name"))
							.put("ImgUrl", Store.photoUrl(c.optString("Photo"))));
				}
			}
		}
		Store.sortByTime(items, false);
		return Api.ok(new JSONArray(items));
	}

	/** A temperature of a child the token may see, measured by the token's person. */
	public static String Create(Req r) throws Exception {
		Session s = r.session();
		JSONObject child = Store.find("children", "ChildrenID", r.need("childrenID"));
		if (child == null || !ChildrenApi.visible(s).contains(child)) {
			throw new Api.Fail(5, "学生不存在");
		}
		double value;
		try {
			value = Double.parseDouble(r.need("TemperatureVal"));
		} catch (NumberFormatException e) {
			throw new Api.Fail(1, "体温无效");
		}
		String time = r.get("dateTime");
		Store.add("temperatures", new JSONObject().put("RecordID", Store.newId("TM")).put("ChildrenID", child.getString("ChildrenID"))
				.put("TemperatureVal", value).put("DateTime", time.isEmpty() ? Store.now() : time)
				.put("TeacherName", s.person.getString("Name")).put("Desc", r.get("desc")));
		return Api.ok();
	}
}
