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

	/**
	 * Confirms sign-in records: approveCode becomes their Status, recordCode their RecordCode, and
	 * the token's person their teacher. One id in the query (SignInRecordDetailActivity) or several
	 * in the posted field recordID="id1,id2" (SignInBatchApprovalActivity). A record that is not
	 * visible or already settled (Status 3, 4 or 6) fails; when none succeeds the request fails.
	 */
	public static String BatchConfirm(Req r) throws Exception {
		Session s = r.session();
		int approve = Integer.parseInt(r.need("approveCode"));
		int code = Integer.parseInt(r.need("recordCode"));
		List<JSONObject> visible = ChildrenApi.visible(s);
		String success = "";
		String fail = "";
		for (String id : r.need("recordID").split(",")) {
			if (id.isEmpty()) {
				continue;
			}
			JSONObject rec = Store.find("records", "RecordID", id);
			int status = rec == null ? 0 : rec.optInt("Status");
			if (rec == null || !visible.contains(Store.find("children", "ChildrenID", rec.optString("ChildrenID")))
					|| status == 3 || status == 4 || status == 6) {
				fail += (fail.isEmpty() ? "" : ",") + id;
				continue;
			}
			rec.put("Status", approve).put("RecordCode", code).put("TeacherID", s.personID)
					.put("TeacherName", s.person.getString("Name"));
			success += (success.isEmpty() ? "" : ",") + id;
		}
		if (success.isEmpty()) {
			throw new Api.Fail(6, "记录不存在或已确认");
		}
		return Api.ok(new JSONObject().put("SuccessIDs", success).put("FailIDs", fail));
	}
}
