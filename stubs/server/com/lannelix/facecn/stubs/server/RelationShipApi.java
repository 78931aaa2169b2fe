/*
 * Part of the server stand-in (see StubServer): /RelationShip/* of the school server.
 */
package com.lannelix.facecn.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationShipApi {

	/**
	 * The catalogue of relations a guardian can have to a child (getChildrenRelation); no session
	 * needed, since the guardian's registration screen reads it before any login.
	 */
	public static String Query(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject o : Store.all("relations", null, null)) {
			list.put(Store.pick(o, "Value", "Name"));
		}
		return Api.ok(list);
	}
}
