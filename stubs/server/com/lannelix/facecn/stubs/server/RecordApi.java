/*
 * Part of the server stand-in (see StubServer): /Record/* of the school server (sign-in records).
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordApi {

	/**
	 * The sign-in records in [StartTime, EndTime] of the children the token may see, or of one
	 * (ChildrenID), newest first: getHrRecord reverses them, so the app lists them oldest first,
	 * as the month calendar needs.
	 */
	public static String GetRecords(Req r) throws Exception {
		Session s = r.session();
		String start = r.need("StartTime");
		String end = r.need("EndTime");
		String only = r.get("ChildrenID");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject c : ChildrenApi.visible(s)) {
			if (!only.isEmpty() && !only.equals(c.getString("ChildrenID"))) {
				continue;
			}
			for (JSONObject rec : Store.all("records", "ChildrenID", c.getString("ChildrenID"))) {
				String time = rec.getString("DateTime");
				if (time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
					items.add(Store.pick(rec, "RecordID", "DateTime", "RecordCode", "LodgingType")
							.put("ChildID", c.getString("ChildrenID")).put("ChildName", c.getString("Name"))
							.put("PhotoUrl", Store.photoUrl(rec.optString("Photo"))));
				}
			}
		}
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("DateTime").compareTo(a.optString("DateTime"));
			}
		});
		return Api.ok(new JSONArray(items));
	}
}
