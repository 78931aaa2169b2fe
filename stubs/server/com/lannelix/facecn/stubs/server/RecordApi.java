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

	/**
	 * Face sign-in: one record with the posted photo, now, for each child it covers: the token's
	 * guardian's children at its school, or, from a teacher's face sign-in (GroupID), the children
	 * of the matched guardian GuardianID in that class or bus. RecordCode alternates by the child's
	 * records of the day: 2 (in) first, then 1 (out). Result: the children's names.
	 */
	public static String Create(Req r) throws Exception {
		Session s = r.session();
		String appID = s.school().getString("AppID");
		byte[] photo = r.image();
		if (photo == null) {
			throw new Api.Fail(1, "缺少照片");
		}
		String guardian = s.personID;
		List<JSONObject> covered = Store.all("children", "AppID", appID);
		String group = r.get("GroupID");
		if (!group.isEmpty()) {
			JSONObject d = Store.find("divisions", "DivisionID", group);
			if (!s.staff() || d == null || !appID.equals(d.optString("AppID"))) {
				throw new Api.Fail(403, "无权操作该班级");
			}
			guardian = r.need("GuardianID");
			List<JSONObject> inGroup = Store.all("children", "DivisionID", group);
			inGroup.addAll(ChildrenApi.linked("childBus", "DivisionID", group));
			covered.retainAll(inGroup);
		}
		covered.retainAll(ChildrenApi.linked("guardianChildren", "PersonID", guardian));
		if (covered.isEmpty()) {
			throw new Api.Fail(6, "没有可签到的孩子");
		}
		String name = Store.savePhoto(photo);
		String now = Store.now();
		List<String> names = new ArrayList<String>();
		for (JSONObject c : covered) {
			int today = 0;
			for (JSONObject rec : Store.all("records", "ChildrenID", c.getString("ChildrenID"))) {
				today += rec.optString("DateTime").startsWith(now.substring(0, 10)) ? 1 : 0;
			}
			Store.add("records", new JSONObject().put("RecordID", Store.newId("R"))
					.put("ChildrenID", c.getString("ChildrenID")).put("GuardianID", guardian).put("DateTime", now)
					.put("Photo", name).put("RecordCode", today % 2 == 0 ? 2 : 1)
					.put("LodgingType", c.optInt("lodging")).put("Status", 0));
			names.add(c.getString("Name"));
		}
		return Api.ok(String.join(",", names));
	}
}
