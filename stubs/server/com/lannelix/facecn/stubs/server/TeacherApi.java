/*
 * Part of the server stand-in (see StubServer): /Teacher/* of the school server.
 */
package com.lannelix.facecn.stubs.server;

public class TeacherApi {

	/** BatchConfirm with SignatureID and approved (the face-enrolment batch approval) is Signature/Confirm. */
	public static String BatchConfirm(Req r) throws Exception {
		return SignatureApi.Confirm(r);
	}
}
