/*
 * Drives the face-enrolment screens with a picture file set as the camera's scene through the
 * facecn.camera.scene system property. It covers the tips screen's routing and how it hands back a
 * result, and a guardian's three shots becoming a pending request. It also covers a refused login
 * token, a scene with no face, and a teacher enrolling a person and then updating the same person.
 * open keeps the latest controller in a field, so closeScreen can clear the property and close
 * that screen after each test. Preferences hold the app ID, face token and login token the screens
 * read, with separate keys for the GDR and TCH sides.
 */
package com.lannelix.facecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.facecn.face.FaceRegistrationTipsActivity;
import com.lannelix.facecn.face.GdrFaceEnrollActivity;
import com.lannelix.facecn.face.TchFaceEnrollActivity;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.util.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class FaceEnrollTest extends AppTest {

	/**
	 * The screen opened last. It stays null in tests that build only tips screens, so closeScreen
	 * then only clears the property.
	 */
	private ActivityController<? extends Activity> controller;

	@After
	public void closeScreen() {
		System.clearProperty("facecn.camera.scene");
		if (controller != null) {
			// Takes the screen through its closing lifecycle so it does not keep running into the
			// next test.
			controller.pause().stop().destroy();
		}
	}

	private static void pref(String key, String value) {
		// Adds one key without clearing the others, unlike the approval tests' login.
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit().putString(key, value).commit();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Opens the screen with the picture file in front of the camera, whose surface then shows. */
	private <T extends Activity> T open(Class<T> c, Intent intent, File scene) {
		// Set before setup, so the screen sees the scene from the moment it is created.
		System.setProperty("facecn.camera.scene", scene.getPath());
		ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
		controller = ctl;
		SurfaceView view = (SurfaceView) ctl.get().findViewById(R.id.camera_surfaceview);
		((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
		return ctl.get();
	}

	private File face() throws Exception {
		return new File(getClass().getResource("/face.jpg").toURI());
	}

	/** Waits for the three shots, presses OK and waits for the screen to close. */
	private static void enrol(Activity a) {
		LinearLayout shots = (LinearLayout) a.findViewById(R.id.ll_image_enroll_list);
		for (int n = 1; n <= 3; n++) {
			// The loop counter is copied because the lambda needs an effectively final value. The
			// waits check for shots one, two and three in turn.
			int shot = n;
			waitFor(() -> shots.getChildCount() >= shot);
		}
		assertEquals(text(R.string.msg_face_collect_finish), ((TextView) a.findViewById(R.id.tv_face_hint)).getText().toString());
		a.findViewById(R.id.btnOK).performClick();
		// OK sends the shots, and the screen closes after the answer, so the wait ends only once
		// it is finishing.
		waitFor(a::isFinishing);
	}

	private static Intent started() {
		// Takes the next intent started from the application, whichever screen started it. The
		// non-null check gives a clear failure when nothing was started.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	@Test
	public void tipsRouteToTheEnrolScreenAndHandBackOnlyAnEnrolment() {
		Intent chosen = new Intent().putExtra("IsFlag", true).putExtra("ChildrenID", "P3")
				.putExtra("ChildrenName", "张建国").putExtra("IOSPersonID", "FP1");
		FaceRegistrationTipsActivity tips = Robolectric.buildActivity(FaceRegistrationTipsActivity.class, chosen).setup().get();
		// With IsFlag and a chosen person, the tips route to the teacher screen. ChildrenID and
		// IOSPersonID are passed on, and IsFirst is set false.
		tips.findViewById(R.id.rll_start_registration).performClick();
		Intent i = started();
		assertEquals(TchFaceEnrollActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("P3", i.getStringExtra("ChildrenID"));
		assertEquals("FP1", i.getStringExtra("IOSPersonID"));
		assertFalse(i.getBooleanExtra("IsFirst", true));

		// A new-person intent passes its three flags through unchanged.
		Intent forNew = new Intent().putExtra("IsFirst", true).putExtra("TEACHER_SIDE", true).putExtra("IsParentSide", true);
		tips = Robolectric.buildActivity(FaceRegistrationTipsActivity.class, forNew).setup().get();
		tips.findViewById(R.id.txt_start_registration).performClick();
		i = started();
		assertEquals(TchFaceEnrollActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("IsFirst", false) && i.getBooleanExtra("TEACHER_SIDE", false)
				&& i.getBooleanExtra("IsParentSide", false));

		// With no extras, the tips route to the guardian's enrolment screen.
		tips = Robolectric.buildActivity(FaceRegistrationTipsActivity.class, new Intent()).setup().get();
		tips.findViewById(R.id.img_start_registration).performClick();
		i = started();
		assertEquals(GdrFaceEnrollActivity.class.getName(), i.getComponent().getClassName());

		// A cancelled enrolment leaves the tips open; an enrolment closes them with its result and data.
		shadowOf(tips).receiveResult(i, Activity.RESULT_CANCELED, null);
		assertFalse(tips.isFinishing());
		// Result code 1 and its data are copied into the tips' own result.
		shadowOf(tips).receiveResult(i, 1, new Intent().putExtra("FaceID", "F1"));
		assertTrue(tips.isFinishing());
		assertEquals(1, shadowOf(tips).getResultCode());
		assertEquals("F1", shadowOf(tips).getResultIntent().getStringExtra("FaceID"));
	}

	@Test
	public void guardianSendsThreeShotsAndTheRequestWaitsWithThreePhotos() throws Exception {
		// P3 is logged in on the guardian side. The request's nickname is the one the server holds
		// for P3.
		pref("APPID_GDR", "S1");
		pref("FACE_TOKEN_GDR", "ftS1");
		pref("HR_TOKEN_GDR", "tkP3_S1");
		pref("EMPLOYEE_ID", "P3");
		GdrFaceEnrollActivity a = open(GdrFaceEnrollActivity.class, new Intent(), face());
		enrol(a);
		// Success brings the approval toast, result 1, a local image named after the person, and
		// one pending signature with three photos.
		assertEquals(text(R.string.msg_approval_commit), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(a).getResultCode());
		assertNotNull(FileUtil.GetImage(a, "P3.jpg"));
		List<JSONObject> requests = Store.all("signatures", "GuardianID", "P3");
		assertEquals(1, requests.size());
		assertEquals(3, requests.get(0).getJSONArray("Photos").length());
		assertEquals(0, requests.get(0).getInt("ApproveFlag"));
		assertEquals("张小明爸爸", requests.get(0).getString("GuardianNickName"));
	}

	@Test
	public void refusedRequestToastsItsCodeAndSavesNothing() throws Exception {
		pref("APPID_GDR", "S1");
		pref("FACE_TOKEN_GDR", "ftS1");
		// P99's token is refused, so the server answers 401 and its message follows the code in
		// the toast.
		pref("HR_TOKEN_GDR", "tkP99_S1");
		pref("EMPLOYEE_ID", "P3");
		GdrFaceEnrollActivity a = open(GdrFaceEnrollActivity.class, new Intent(), face());
		enrol(a);
		assertEquals(text(R.string.msg_commit_fail) + ":(401)登录已失效", ShadowToast.getTextOfLatestToast());
		// After the refusal the result stays cancelled, and neither a local image nor a signature
		// is written.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(FileUtil.GetImage(a, "P3.jpg"));
		assertTrue(Store.all("signatures", null, null).isEmpty());
	}

	@Test
	public void sceneWithoutAFaceSendsNothing() throws Exception {
		pref("APPID_GDR", "S1");
		pref("HR_TOKEN_GDR", "tkP3_S1");
		// A plain grey JPEG in a temp file gives the camera a scene with no face.
		File blank = File.createTempFile("noface", ".jpg");
		blank.deleteOnExit();
		Bitmap wall = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		wall.eraseColor(Color.LTGRAY);
		try (FileOutputStream out = new FileOutputStream(blank)) {
			wall.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		GdrFaceEnrollActivity a = open(GdrFaceEnrollActivity.class, new Intent(), blank);
		// The looper runs for a fixed two seconds so detection has time to act. No shot may appear
		// in that time.
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.ll_image_enroll_list)).getChildCount());
		a.findViewById(R.id.btnOK).performClick();
		// OK with fewer than three shots only prompts, and the screen stays open.
		assertEquals(text(R.string.msg_please_collect_three_faces_first), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(Store.all("faces", null, null).isEmpty());
	}

	@Test
	public void teacherEnrolsAChosenGuardianThenUpdatesTheSamePerson() throws Exception {
		pref("APPID_TCH", "S1");
		pref("FACE_TOKEN_TCH", "ftS1");
		// IsFirst false with a chosen person enrols that person directly.
		Intent chosen = new Intent().putExtra("IsFirst", false).putExtra("ChildrenID", "P4").putExtra("ChildrenName", "赵丽");
		TchFaceEnrollActivity a = open(TchFaceEnrollActivity.class, chosen, face());
		enrol(a);
		assertEquals(text(R.string.msg_face_enroll_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(a).getResultCode());
		List<JSONObject> persons = Store.all("facePersons", "Tag", "P4");
		assertEquals(1, persons.size());
		String personID = persons.get(0).getString("PersonID");
		String firstFace = persons.get(0).getJSONArray("Faces").getString(0);
		assertEquals(3, persons.get(0).getJSONArray("Faces").length());
		// The new person's id is written back to person P4 as IOSPersonID.
		assertEquals(personID, Store.find("persons", "ID", "P4").getString("IOSPersonID"));

		// The first screen is closed here because open replaces controller, and closeScreen would
		// close only the second.
		controller.pause().stop().destroy();
		// With the person id passed in, the same person is updated. There is still one person
		// tagged P4 with the same id, but the first face differs from before.
		a = open(TchFaceEnrollActivity.class, chosen.putExtra("IOSPersonID", personID), face());
		enrol(a);
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(1, Store.all("facePersons", "Tag", "P4").size());
		assertEquals(personID, Store.find("persons", "ID", "P4").getString("IOSPersonID"));
		assertFalse(firstFace.equals(Store.find("facePersons", "Tag", "P4").getJSONArray("Faces").getString(0)));
	}

	@Test
	public void newGuardianModeReturnsFaceIDAndFileThroughTheTips() throws Exception {
		pref("APPID_TCH", "S1");
		pref("FACE_TOKEN_TCH", "ftS1");
		Intent forNew = new Intent().putExtra("IsFirst", true).putExtra("TEACHER_SIDE", true);
		FaceRegistrationTipsActivity tips = Robolectric.buildActivity(FaceRegistrationTipsActivity.class, forNew).setup().get();
		tips.findViewById(R.id.rll_start_registration).performClick();
		Intent i = started();
		// The enrolment screen is opened with the intent the tips started, so it runs in
		// new-person mode.
		TchFaceEnrollActivity a = open(TchFaceEnrollActivity.class, i, face());
		enrol(a);
		Intent data = shadowOf(a).getResultIntent();
		assertEquals(1, shadowOf(a).getResultCode());
		// FaceID holds the three face ids joined by commas, each stored on the server.
		// FaceImageFile names a local image.
		String[] faceIDs = data.getStringExtra("FaceID").split(",");
		assertEquals(3, faceIDs.length);
		assertNotNull(Store.find("faces", "FaceID", faceIDs[0]));
		assertNotNull(FileUtil.GetImage(a, data.getStringExtra("FaceImageFile")));
		// Nobody is enrolled besides the seeded guardian.
		assertEquals(1, Store.all("facePersons", null, null).size());

		// Handing the data back through the tips copies both extras into the tips' own result.
		shadowOf(tips).receiveResult(i, 1, data);
		assertEquals(1, shadowOf(tips).getResultCode());
		assertEquals(data.getStringExtra("FaceID"), shadowOf(tips).getResultIntent().getStringExtra("FaceID"));
		assertEquals(data.getStringExtra("FaceImageFile"), shadowOf(tips).getResultIntent().getStringExtra("FaceImageFile"));
	}
}
