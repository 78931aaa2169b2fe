package com.lannelix.facecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lannelix.facecn.face.GdrFaceIdentifyActivity;
import com.lannelix.facecn.face.JsonParse;
import com.lannelix.facecn.face.TchFaceIdentifyActivity;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.util.HttpSend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Face sign-in of a guardian by their own face and of a teacher for a class: both run as far as the
 * face server's match, which refuses every school past its term of use, so no record is made.
 */
public class FaceIdentifyTest extends AppTest {

	private final List<ActivityController<?>> mStarted = new ArrayList<ActivityController<?>>();

	/**
	 * The face in front of the camera, and OpenCV's camera remembered as working (FACE_DETECT_TYPE
	 * 1): a loaded machine may take over 2 s for the first frame, when the code would fall back to
	 * the Android detector, whose surface Robolectric never creates.
	 */
	@Before
	public void faceInFrontOfTheCamera() {
		// Set before any activity is built, because the camera reads the scene as soon as it
		// starts.
		System.setProperty("facecn.camera.scene", "src/test/resources/face.jpg");
		// commit() rather than apply(), so the value is written before the activity reads it.
		prefs().putInt("FACE_DETECT_TYPE", 1).commit();
	}

	@After
	public void stopCameras() {
		// Each controller is taken through pause, stop and destroy in that order, so no started
		// screen keeps running into the next test.
		for (ActivityController<?> c : mStarted) {
			c.pause().stop().destroy();
		}
		// Cleared so a scene set by one test, such as no_face.png or a temp wide frame, doesn't
		// carry over; @Before sets face.jpg again.
		System.clearProperty("facecn.camera.scene");
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		mStarted.add(c);
		return c.get();
	}

	private static SharedPreferences.Editor prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", Context.MODE_PRIVATE).edit();
	}

	/** The prefs a login leaves for a guardian of school S1. */
	private GdrFaceIdentifyActivity guardian(String id, String name) {
		prefs()
				.putString("APPID_GDR", "S1").putString("EMPLOYEE_ID_GDR", id).putString("FACE_TOKEN_GDR", "ftS1")
				.putString("HR_TOKEN_GDR", "tk" + id + "_S1").putString("EMPLOYEE_NAME", name).commit();
		return start(GdrFaceIdentifyActivity.class, new Intent().putExtra("index", 0));
	}

	/** Today's records that the token's person sees, as the day screen gets them: "child:code", sorted. */
	private static List<String> today(String token) throws Exception {
		// Local day bounds; "%20" is the encoded space, giving e.g.
		// StartTime=2024-03-05%2000:00:00.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<HrRecord> records = new ArrayList<HrRecord>();
		// The parse must report success, so an empty list below can't come from a failed read.
		assertTrue(JsonParse.getHrRecord(HttpSend.get("http://203.0.113.10:6080/Record/GetRecords?Token=" + token
				+ "&StartTime=" + day + "%2000:00:00&EndTime=" + day + "%2023:59:59"), records));
		List<String> list = new ArrayList<String>();
		for (HrRecord r : records) {
			list.add(r.mChildrenName + ":" + r.mType);
		}
		// Sorted so the comparison doesn't depend on the order the server returns.
		Collections.sort(list);
		return list;
	}

	@Test
	public void guardiansFaceSignInStopsAtTheExpiredTermOfUse() throws Exception {
		GdrFaceIdentifyActivity a = guardian("P3", "张建国");
		waitFor(a::isFinishing);
		assertEquals("使用期限已过期", ShadowToast.getTextOfLatestToast());
		// The refused match must leave no record for today under the guardian's token.
		assertEquals("[]", today("tkP3_S1").toString());
	}

	@Test
	public void noFaceEndsInTheCountdownFailure() throws Exception {
		// Replaces the face.jpg set in @Before, before the activity starts.
		System.setProperty("facecn.camera.scene", "src/test/resources/no_face.png");
		GdrFaceIdentifyActivity a = guardian("P3", "张建国");
		// The countdown's own ticks, real seconds: three instead of twenty.
		a.m_maxMaxIdentifyTimes = 3;
		waitFor(a::isFinishing);
		// The countdown's failure toast, not the term-of-use refusal: the match is never reached.
		assertEquals("签到失败", ShadowToast.getTextOfLatestToast());
	}

	private TchFaceIdentifyActivity teacher() {
		// Teacher keys differ from the guardian's: HR_TOKEN and EMPLOYEE_ID have no suffix, APPID
		// and FACE_TOKEN end in _TCH.
		prefs()
				.putString("APPID_TCH", "S1").putString("FACE_TOKEN_TCH", "ftS1").putString("HR_TOKEN", "tkP2_S1")
				.putString("EMPLOYEE_ID", "P2").putInt("ACCOUNT_CODE", 4).commit();
		return start(TchFaceIdentifyActivity.class, new Intent().putExtra("GroupID", "D3"));
	}

	@Test
	public void teachersFaceSignInStopsAtTheExpiredTermOfUse() throws Exception {
		TchFaceIdentifyActivity a = teacher();
		waitFor(a::isFinishing);
		assertEquals("使用期限已过期", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", today("tkP2_S1").toString());
	}

	/** The face on a 640x480 frame, as a camera in landscape gives it, in front of the camera. */
	private static void wideScene() throws Exception {
		BufferedImage wide = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		// The face is drawn with its top-left at (80, 0); the rest of the frame keeps
		// BufferedImage's initial zero pixels, black.
		wide.getGraphics().drawImage(ImageIO.read(new File("src/test/resources/face.jpg")), 80, 0, null);
		File scene = File.createTempFile("wide", ".png");
		// The file goes when the JVM exits, not after the test; the property is cleared in @After.
		scene.deleteOnExit();
		ImageIO.write(wide, "png", scene);
		System.setProperty("facecn.camera.scene", scene.getPath());
	}

	@Test
	public void guardiansFaceOnAWideFrameReachesTheMatch() throws Exception {
		wideScene();
		GdrFaceIdentifyActivity a = guardian("P3", "张建国");
		waitFor(a::isFinishing);
		// The refusal toast, rather than the countdown failure, shows a face was found on the wide
		// frame.
		assertEquals("使用期限已过期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void teachersFaceOnAWideFrameReachesTheMatch() throws Exception {
		wideScene();
		TchFaceIdentifyActivity a = teacher();
		waitFor(a::isFinishing);
		assertEquals("使用期限已过期", ShadowToast.getTextOfLatestToast());
	}
}
