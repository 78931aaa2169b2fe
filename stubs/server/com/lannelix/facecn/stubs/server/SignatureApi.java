/*
 * Part of the server stand-in (see StubServer): /Signature/* of the school server, the guardians'
 * face-enrolment requests ("signatures", in the shape of JsonParse.getFaceEnrollRecord, with the
 * photo names in Photos).
 */
package com.lannelix.facecn.stubs.server;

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
}
