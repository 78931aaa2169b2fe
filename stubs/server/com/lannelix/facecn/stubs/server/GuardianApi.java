/*
 * Part of the server stand-in (see StubServer): /Guardian/* of the school server.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GuardianApi {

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
