/*
 * Part of the server stand-in (see StubServer): /Person/* of the face server. A face person
 * ("facePersons": PersonID, AppID, Tag, Faces = photo names) holds a person's enrolled faces.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonFaceApi {

	/** A person of the app with the tag (a school person's ID) and the faces of faceID. */
	public static String Create(Req r) throws Exception {
		String appID = DetectFaceApi.app(r);
		JSONObject p = save(newPerson(appID, r.need("tag")), photos(appID, r.need("faceID")));
		return Api.ok(new JSONObject().put("PersonID", p.getString("PersonID")));
	}

	/** The person's faces become those of faceID. */
	public static String Update(Req r) throws Exception {
		String appID = DetectFaceApi.app(r);
		String id = r.need("personID");
		for (JSONObject p : Store.all("facePersons", "PersonID", id)) {
			if (p.getString("AppID").equals(appID)) {
				save(p, photos(appID, r.need("faceID")));
				return Api.ok(new JSONObject().put("PersonID", id));
			}
		}
		throw new Api.Fail(20003, "人员不存在");
	}

	/** The face person of the app with the tag (made when there is none) now holds the photos: how an approved Signature enrols its faces. */
	public static JSONObject enrol(String appID, String tag, JSONArray photos) throws Exception {
		JSONObject p = null;
		for (JSONObject o : Store.all("facePersons", "Tag", tag)) {
			p = o.getString("AppID").equals(appID) ? o : p;
		}
		return save(p == null ? newPerson(appID, tag) : p, photos);
	}

	static JSONObject newPerson(String appID, String tag) throws Exception {
		return Store.add("facePersons", new JSONObject().put("PersonID", Store.newId("FP")).put("AppID", appID).put("Tag", tag));
	}

	/** The face person's faces become the photos; the school person of its tag gets it as IOSPersonID. */
	static JSONObject save(JSONObject p, JSONArray photos) throws Exception {
		p.put("Faces", photos);
		JSONObject person = Store.find("persons", "ID", p.getString("Tag"));
		if (person != null) {
			person.put("IOSPersonID", p.getString("PersonID")).put("Photo", photos.optString(0));
		}
		return p;
	}

	/** The photos of a comma list of FaceIDs of the app. */
	static JSONArray photos(String appID, String faceIDs) throws Exception {
		JSONArray photos = new JSONArray();
		for (String id : faceIDs.split(",")) {
			JSONObject face = Store.find("faces", "FaceID", id);
			if (face == null || !face.getString("AppID").equals(appID)) {
				throw new Api.Fail(20002, "人脸不存在：" + id);
			}
			photos.put(face.getString("Photo"));
		}
		return photos;
	}
}
