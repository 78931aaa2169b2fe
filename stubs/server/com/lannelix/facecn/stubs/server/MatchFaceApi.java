/*
 * Part of the server stand-in (see StubServer): /Match/* of the face server. The face service's
 * term of use is a licence that this stand-in cannot grant: every school's term has run out.
 */
package com.lannelix.facecn.stubs.server;

public class MatchFaceApi {

	/** Face recognition of the posted picture: Code 10001 for every school, as past its term of use. */
	public static String M1ToN(Req r) throws Exception {
		DetectFaceApi.app(r);
		throw new Api.Fail(10001, "人脸服务已过期");
	}
}
