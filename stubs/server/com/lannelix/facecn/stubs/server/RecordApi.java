/*
 * Part of the server stand-in (see StubServer): /Record/* of the school server (sign-in records).
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RecordApi {

	/**
	 * An exception sign-in by a teacher: a person not registered picks up (recordCode 0, with the
	 * photo as the body) or drops off (1) the children "id:name,..." at dateTime; one record each.
	 */
	public static String AbnormalCreate(Req r) throws Exception {
		Session s = r.session();
		if (!s.staff()) {
			throw new Api.Fail(3, "无权操作");
		}
		String name = r.need("name");
		String time = r.need("dateTime");
		int code = Integer.parseInt(r.need("recordCode"));
		byte[] image = r.image();
		if (code == 0 && image == null) {
			throw new Api.Fail(4, "接幼儿须有接送人照片");
		}
		List<JSONObject> children = new ArrayList<JSONObject>();
		for (String item : r.need("children").split(",")) {
			JSONObject c = Store.find("children", "ChildrenID", item.split(":")[0]);
			if (c == null || !c.getString("AppID").equals(s.appID)) {
				throw new Api.Fail(5, "学生不存在");
			}
			children.add(c);
		}
		String photo = image == null ? "" : Store.savePhoto(image);
		for (JSONObject c : children) {
			Store.add("abnormals", new JSONObject().put("RecordID", Store.newId("A")).put("AppID", s.appID)
					.put("ChildrenID", c.getString("ChildrenID")).put("StangerName", name).put("DateTime", time)
					.put("RecordCode", code).put("Photo", photo).put("Status", 0).put("TeacherID", s.personID)
					.put("GuardianID", "").put("GuardianNickName", ""));
		}
		return Api.ok();
	}

	/** A teacher's own exception sign-ins of the day; a guardian's: those of its children. */
	public static String GetMyAbnormalRecord(Req r) throws Exception {
		Session s = r.session();
		return abnormals(r, s.staff() ? Store.all("abnormals", "TeacherID", s.personID) : mine(s));
	}

	/** The exception sign-ins of the day of the token's guardian's children, to confirm. */
	public static String GetAbnormalRecord(Req r) throws Exception {
		return abnormals(r, mine(r.session()));
	}

	/** Its creator revokes a record not yet settled. */
	public static String Cancel(Req r) throws Exception {
		Session s = r.session();
		JSONObject rec = pending(r);
		if (!rec.getString("TeacherID").equals(s.personID)) {
			throw new Api.Fail(3, "只能撤销自己的记录");
		}
		rec.put("Status", 6);
		return Api.ok();
	}

	/** A guardian of the record's child agrees (3) or disagrees (4) with a record not yet settled. */
	public static String AbnormalCofirm(Req r) throws Exception {
		Session s = r.session();
		JSONObject rec = pending(r);
		int code = Integer.parseInt(r.need("approveCode"));
		JSONObject link = null;
		for (JSONObject l : Store.all("guardianChildren", "PersonID", s.personID)) {
			link = l.getString("ChildrenID").equals(rec.getString("ChildrenID")) ? l : link;
		}
		if (link == null) {
			throw new Api.Fail(3, "不是该幼儿的监护人");
		}
		if (code != 3 && code != 4) {
			throw new Api.Fail(1, "审批意见无效");
		}
		String child = Store.find("children", "ChildrenID", rec.getString("ChildrenID")).getString("Name");
		rec.put("Status", code).put("ApproveDesc", r.get("desc")).put("GuardianID", s.personID).put("GuardianNickName", child + link.optString("RelateName"));
		return Api.ok();
	}

	/** The record named by recordID, while it is neither settled nor revoked. */
	private static JSONObject pending(Req r) throws Exception {
		JSONObject rec = Store.find("abnormals", "RecordID", r.need("recordID"));
		if (rec == null || !rec.getString("AppID").equals(r.session().appID)) {
			throw new Api.Fail(5, "记录不存在");
		}
		int status = rec.getInt("Status");
		if (status == 3 || status == 4 || status == 6) {
			throw new Api.Fail(6, status == 6 ? "记录已撤销" : "记录已审批");
		}
		return rec;
	}

	/** The exception sign-ins of the token's person's children at its school. */
	private static List<JSONObject> mine(Session s) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : ChildrenApi.linked("guardianChildren", "PersonID", s.personID)) {
			list.addAll(Store.all("abnormals", "ChildrenID", c.getString("ChildrenID")));
		}
		return list;
	}

	/** The records in [StartTime, EndTime], oldest first, as getExceptionSnRecord reads them. */
	private static String abnormals(Req r, List<JSONObject> records) throws Exception {
		String start = r.need("StartTime");
		String end = r.need("EndTime");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject rec : records) {
			String time = rec.getString("DateTime");
			if (time.compareTo(start) < 0 || time.compareTo(end) > 0) {
				continue;
			}
			JSONObject c = Store.find("children", "ChildrenID", rec.getString("ChildrenID"));
			JSONObject g = Store.find("persons", "ID", rec.getString("GuardianID"));
			JSONObject t = Store.find("persons", "ID", rec.getString("TeacherID"));
			items.add(Store.pick(rec, "RecordID", "StangerName", "GuardianNickName", "DateTime", "RecordCode", "Status",
					"TeacherID").put("ChildID", c.getString("ChildrenID")).put("ChildName", c.getString("Name"))
					.put("GuardianName", g == null ? "" : g.getString("Name"))
					.put("TeacherName", t == null ? "" : t.getString("Name"))
					.put("PhotoUrl", Store.photoUrl(rec.optString("Photo"))));
		}
		Store.sortByTime(items, false);
		return Api.ok(new JSONArray(items));
	}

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
					items.add(Store.pick(rec, "RecordID", "DateTime", "RecordCode", "LodgingType", "Status")
							.put("ChildID", c.getString("ChildrenID")).put("ChildName", c.getString("Name"))
							.put("PhotoUrl", Store.photoUrl(rec.optString("Photo"))));
				}
			}
		}
		Store.sortByTime(items, true);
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
			rec.put("Status", approve).put("ApproveDesc", r.get("desc")).put("RecordCode", code).put("TeacherID", s.personID)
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
