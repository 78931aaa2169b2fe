/*
 * Drives the face capture screen under Robolectric, with a picture file set as the camera scene
 * through a system property, then checks the enrollment strip, the hint text and the activity
 * result. open sets the scene, builds the activity through setup and passes its window to
 * surfaces; closeScreen clears the property and destroys the screen after each test. The captured
 * photo is read back as the bitmap of the strip's first ImageView. The cases cover a capture with
 * reset and a camera switch, the crop bounds around a detected face, scenes that must yield
 * nothing, and OK or Cancel with nothing captured.
 */
package com.lannelix.facecn.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.camera.CameraInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class FaceCapTest extends AppTest {

	/**
	 * Set by open; closeScreen assumes every test called open before it ends.
	 */
	private ActivityController<FaceCapActivity> controller;

	@After
	public void closeScreen() {
		// Cleared so the next test's camera does not start with this test's picture.
		System.clearProperty("facecn.camera.scene");
		// onDestroy stops the camera, which CameraInterface keeps across tests.
		controller.pause().stop().destroy();
	}

	/** Puts the test picture (none: a covered lens) in front of the camera and opens the screen. */
	private FaceCapActivity open(String scene) throws Exception {
		// Set before the activity is built, so the picture is in place when the screen is created.
		setScene(scene);
		controller = Robolectric.buildActivity(FaceCapActivity.class).setup();
		surfaces(controller.get().getWindow().getDecorView(), true);
		return controller.get();
	}

	private void setScene(String scene) throws Exception {
		// The picture is resolved from the test resources to a file path; a missing resource gives
		// a null URL and fails at toURI.
		System.setProperty("facecn.camera.scene", new File(getClass().getResource("/" + scene).toURI()).getPath());
	}

	private static Bitmap captured(Activity a) {
		LinearLayout strip = (LinearLayout) a.findViewById(R.id.ll_image_enroll_list);
		// Null when nothing has been captured, so tests can assert absence; otherwise the bitmap
		// of the first thumbnail.
		return strip.getChildCount() == 0 ? null
				: ((BitmapDrawable) ((ImageView) strip.getChildAt(0)).getDrawable()).getBitmap();
	}

	private static String hint(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_face_hint)).getText().toString();
	}

	@Test
	public void takesFacePhotoWithBackCameraResetAndSwitchToFront() throws Exception {
		FaceCapActivity a = open("face.jpg");
		LinearLayout strip = (LinearLayout) a.findViewById(R.id.ll_image_enroll_list);
		// The screen starts with the back camera.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, CameraInterface.getInstance().getCameraId());
		waitFor(() -> strip.getChildCount() == 1);
		assertEquals(a.getString(R.string.msg_face_collect_success), hint(a));

		// Reset empties the strip and restores the prompt hint.
		a.findViewById(R.id.btnReset).performClick();
		assertEquals(0, strip.getChildCount());
		assertEquals(a.getString(R.string.msg_please_face_camera), hint(a));
		// After switching to the front camera, capture yields a new thumbnail.
		a.findViewById(R.id.btn_switch_camera).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, CameraInterface.getInstance().getCameraId());
		waitFor(() -> strip.getChildCount() == 1);
		Bitmap face = captured(a);

		// OK finishes with RESULT_CODE and puts the saved file's name, relative to getFilesDir, in
		// the FaceImageFile extra; the saved image keeps the thumbnail's size.
		a.findViewById(R.id.btnOK).performClick();
		assertTrue(a.isFinishing());
		assertEquals(FaceCapActivity.RESULT_CODE, shadowOf(a).getResultCode());
		String name = shadowOf(a).getResultIntent().getStringExtra("FaceImageFile");
		Bitmap saved = BitmapFactory.decodeFile(new File(a.getFilesDir(), name).getPath());
		assertEquals(face.getWidth(), saved.getWidth());
		assertEquals(face.getHeight(), saved.getHeight());
	}

	@Test
	public void cropStaysInsideThePictureAndHoldsTheFace() throws Exception {
		FaceCapActivity a = open("no_face.png");
		Bitmap photo = BitmapFactory.decodeStream(getClass().getResourceAsStream("/face.jpg"));
		FaceDetector.Face[] found = new FaceDetector.Face[1];
		new FaceDetector(photo.getWidth(), photo.getHeight(), 1).findFaces(photo.copy(Bitmap.Config.RGB_565, false), found);
		PointF mid = new PointF();
		found[0].getMidPoint(mid);
		// eyesDistance serves as half the side of a square face box centred on the mid point; with
		// half = 50 the picture below is 160 px square and the box spans 30 to 130.
		int half = (int) found[0].eyesDistance();
		// A picture 30 px wider than the face box on each side, less than the margins the crop adds.
		Bitmap picture = Bitmap.createBitmap(photo, (int) mid.x - half - 30, (int) mid.y - half - 30, 2 * half + 60, 2 * half + 60);

		// The detection callback is called directly with the picture and its box, without the
		// camera; the box sits 30 px in from every edge.
		a.onDetectFace(picture, new Rect[] { new Rect(30, 30, 30 + 2 * half, 30 + 2 * half) });
		waitFor(() -> captured(a) != null);
		Bitmap crop = captured(a);
		// An equal size means the crop was clamped to the picture rather than extended past it.
		assertEquals(picture.getWidth(), crop.getWidth());
		assertEquals(picture.getHeight(), crop.getHeight());
		// The detector finds exactly one face in the crop, so the face was kept.
		assertEquals(1, new FaceDetector(crop.getWidth(), crop.getHeight(), 1).findFaces(crop.copy(Bitmap.Config.RGB_565, false), found));
	}

	@Test
	public void sceneWithoutAFaceOrWithAFarFaceCapturesNothingAndCancelReturnsNothing() throws Exception {
		FaceCapActivity a = open("no_face.png");
		AtomicInteger frames = new AtomicInteger();
		// Wraps the callback to count frames while still passing each one to the screen.
		CameraInterface.getInstance().setFaceDetectCallback((bitmap, rects) -> {
			frames.incrementAndGet();
			a.onDetectFace(bitmap, rects);
		});
		// At least two frames of the faceless scene are seen before switching.
		waitFor(() -> frames.get() >= 2);
		// CameraInterface leaves out a face whose eyes are 60 px apart or less.
		setScene("far_face.jpg");
		// Counting from the frames seen so far requires two more frames after the switch before
		// checking.
		int seen = frames.get();
		waitFor(() -> frames.get() >= seen + 2);
		assertNull(captured(a));
		assertEquals(a.getString(R.string.msg_please_face_camera), hint(a));

		a.findViewById(R.id.btnCancel).performClick();
		assertTrue(a.isFinishing());
		// Cancel finishes with RESULT_CANCELED and no result intent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
	}

	@Test
	public void okWithoutAFaceNamesNoFile() throws Exception {
		FaceCapActivity a = open("no_face.png");
		a.findViewById(R.id.btnOK).performClick();
		assertTrue(a.isFinishing());
		// OK with nothing captured still returns an intent, with an empty file name.
		assertEquals("", shadowOf(a).getResultIntent().getStringExtra("FaceImageFile"));
	}
}
