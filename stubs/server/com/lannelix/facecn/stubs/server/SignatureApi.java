/*
 * Part of the server stand-in (see StubServer): /Signature/* of the school server, the guardians'
 * face-enrolment requests ("signatures", in the shape of JsonParse.getFaceEnrollRecord, with the
 * photo names in Photos).
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignatureApi {

	/** A pending request of the token's guardian with the faces of faceID (from Detect/ByImage). */
	public static String Create(Req r) throws Exception {
		Session s = r.session();
		String appID = s.school().getString("AppID");
		String nickName = "";
		for (JSONObject gc : Store.all("guardianChildren", "PersonID", s.personID)) {
			JSONObject c = Store.find("children", "ChildrenID", gc.getString("ChildrenID"));
			if (nickName.isEmpty() && c != null && c.getString("AppID").equals(appID)) {
				nickName = c.getString("Name") + gc.getString("RelateName");
			}
		}
		JSONObject sig = Store.add("signatures", new JSONObject().put("ID", Store.newId("SG")).put("AppID", appID)
				.put("GuardianID", s.personID).put("GuardianName", s.person.getString("Name"))
				.put("GuardianNickName", nickName).put("CreateTime", Store.now()).put("ApproveFlag", 0)
				.put("ApproveName", "").put("Address", r.get("address"))
				.put("Photos", PersonFaceApi.photos(appID, r.need("faceID"))));
		return Api.ok(new JSONObject().put("InstanceID", sig.getString("ID")).put("SignatureID", sig.getString("ID")));
	}

	/**
	 * A staff member of the request's school settles a pending request: approved 3 agrees, and the
	 * request's faces become the guardian's enrolled faces; 4 disagrees and enrols nothing.
	 */
	public static String Confirm(Req r) throws Exception {
		Session s = r.session();
		JSONObject sig = pending(r.need("SignatureID"));
		if (!s.staff() || !sig.getString("AppID").equals(s.appID)) {
			throw new Api.Fail(3, "无权审批该申请");
		}
		String approved = r.need("approved");
		if (!approved.equals("3") && !approved.equals("4")) {
			throw new Api.Fail(1, "审批结果无效");
		}
		sig.put("ApproveFlag", Integer.parseInt(approved)).put("ApproveDesc", r.get("desc")).put("ApproveName", s.person.getString("Name"));
		if (approved.equals("3")) {
			PersonFaceApi.enrol(sig.getString("AppID"), sig.getString("GuardianID"), sig.getJSONArray("Photos"));
		}
		return Api.ok();
	}

	/** The guardian revokes a pending request of its own. */
	public static String Cancel(Req r) throws Exception {
		Session s = r.session();
		JSONObject sig = pending(r.need("SignatureID"));
		if (!sig.getString("GuardianID").equals(s.personID)) {
			throw new Api.Fail(3, "只能撤销自己的申请");
		}
		sig.put("ApproveFlag", 6);
		return Api.ok();
	}

	/** The request, when it is neither agreed, disagreed nor revoked yet. */
	static JSONObject pending(String id) throws Exception {
		JSONObject sig = Store.find("signatures", "ID", id);
		if (sig == null) {
			throw new Api.Fail(5, "申请不存在");
		}
		int flag = sig.getInt("ApproveFlag");
		if (flag == 3 || flag == 4 || flag == 6) {
			throw new Api.Fail(6, "该申请已处理");
		}
		return sig;
	}

	/** The requests whose field equals the value, created in [StartTime, EndTime], as getFaceEnrollRecord reads them. */
	static String list(Req r, String key, String value) throws Exception {
		String start = r.need("StartTime");
		String end = r.need("EndTime");
		JSONArray items = new JSONArray();
		for (JSONObject sig : Store.all("signatures", key, value)) {
			String time = sig.getString("CreateTime");
			if (time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
				String urls = "";
				JSONArray photos = sig.getJSONArray("Photos");
				for (int i = 0; i < photos.length(); i++) {
					urls += (i == 0 ? "" : ",") + Store.photoUrl(photos.getString(i));
				}
				items.put(Store.pick(sig, "ID", "CreateTime", "GuardianID", "GuardianName", "GuardianNickName",
						"ApproveName", "Address", "ApproveFlag").put("PhotoUrl", urls));
			}
		}
		return Api.ok(items);
	}
}
