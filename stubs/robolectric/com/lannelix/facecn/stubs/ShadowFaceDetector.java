/*
 * Test-side stand-in for android.media.FaceDetector, whose native face finder is absent under
 * Robolectric: it hands the search on to the desktop OpenCV's CascadeClassifier with the LBP
 * frontal-face cascade.
 */
package com.lannelix.facecn.stubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.util.Log;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.objdetect.CascadeClassifier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * FaceDetector(width, height, maxFaces) records its arguments; findFaces checks them as the real
 * class does (bitmap size, faces[] length), looks for frontal faces with the LBP cascade and fills
 * up to maxFaces Face objects, largest face first:
 * <ul>
 * <li>eyesDistance = 0.45 x the face box width and midpoint = (centre x, top + 0.37 x height):
 * where eye detection puts the eyes inside the LBP box of shared/data/face.jpg;</li>
 * <li>confidence = n / (n + 4), n being the number of raw detections merged into the face (at
 * least 5), so above 0.55; Face.CONFIDENCE_THRESHOLD is 0.4.</li>
 * </ul>
 * The cascade is read from the system property {@value #CASCADE_PROPERTY} if set, else from the
 * app's copy {@value #PROJECT_CASCADE} (relative to the working directory, the project directory
 * under Maven), else from Debian's opencv-data file {@value #DEBIAN_CASCADE}. Without OpenCV or a
 * cascade, findFaces finds nothing and logs an error.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {

	private static final String TAG = "ShadowFaceDetector";

	public static final String CASCADE_PROPERTY = "facecn.face.cascade";
	public static final String PROJECT_CASCADE = "src/main/res/raw/lbpcascade_frontalface.xml";
	public static final String DEBIAN_CASCADE = "/usr/share/opencv4/lbpcascades/lbpcascade_frontalface.xml";

	private static final double SCALE_FACTOR = 1.1;
	private static final int MIN_NEIGHBORS = 4;
	private static final float EYES_DISTANCE_RATIO = 0.45f;
	private static final float EYES_HEIGHT_RATIO = 0.37f;

	private static CascadeClassifier sClassifier;
	private static boolean sClassifierTried;

	@RealObject
	private FaceDetector mDetector;

	private int mWidth;
	private int mHeight;
	private int mMaxFaces;

	@Implementation
	protected void __constructor__(int width, int height, int maxFaces) {
		mWidth = width;
		mHeight = height;
		mMaxFaces = maxFaces;
	}

	@Implementation
	protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
		if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
			throw new IllegalArgumentException("bitmap size doesn't match initialization");
		}
		if (faces.length < mMaxFaces) {
			throw new IllegalArgumentException("faces[] smaller than maxFaces");
		}

		Rect[] found;
		int[] counts;
		synchronized (ShadowFaceDetector.class) {
			CascadeClassifier classifier = classifier();
			if (classifier == null) {
				return 0;
			}
			Mat gray = toGray(bitmap);
			MatOfRect rects = new MatOfRect();
			MatOfInt neighbours = new MatOfInt();
			classifier.detectMultiScale2(gray, rects, neighbours, SCALE_FACTOR, MIN_NEIGHBORS, 0,
					new Size(), new Size());
			found = rects.toArray();
			// An empty MatOfInt (no face) throws in toArray.
			counts = found.length == 0 ? new int[0] : neighbours.toArray();
			gray.release();
			rects.release();
			neighbours.release();
		}

		Integer[] order = new Integer[found.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		final Rect[] boxes = found;
		Arrays.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Double.compare(boxes[b].area(), boxes[a].area());
			}
		});

		int n = Math.min(found.length, mMaxFaces);
		for (int i = 0; i < n; i++) {
			Rect r = found[order[i]];
			int count = order[i] < counts.length ? counts[order[i]] : MIN_NEIGHBORS + 1;
			if (faces[i] == null) {
				faces[i] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
						ClassParameter.from(FaceDetector.class, mDetector));
			}
			FaceDetector.Face face = faces[i];
			ReflectionHelpers.setField(face, "mConfidence", count / (count + 4f));
			ReflectionHelpers.setField(face, "mMidPointX", r.x + r.width / 2f);
			ReflectionHelpers.setField(face, "mMidPointY", r.y + r.height * EYES_HEIGHT_RATIO);
			ReflectionHelpers.setField(face, "mEyesDist", r.width * EYES_DISTANCE_RATIO);
			ReflectionHelpers.setField(face, "mPoseEulerX", 0f);
			ReflectionHelpers.setField(face, "mPoseEulerY", 0f);
			ReflectionHelpers.setField(face, "mPoseEulerZ", 0f);
		}
		return n;
	}

	/**
	 * The platform's finalize frees the native face finder; this shadow holds no native state, so
	 * the body is empty.
	 */
	@Implementation
	protected void finalize() {
	}

	/** Luma of the bitmap's pixels (whatever its config), as an 8-bit gray Mat. */
	private static Mat toGray(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] luma = new byte[w * h];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xff;
			int g = (p >> 8) & 0xff;
			int b = p & 0xff;
			luma[i] = (byte) ((r * 299 + g * 587 + b * 114 + 500) / 1000);
		}
		Mat gray = new Mat(h, w, CvType.CV_8UC1);
		gray.put(0, 0, luma);
		return gray;
	}

	private static CascadeClassifier classifier() {
		if (!sClassifierTried) {
			sClassifierTried = true;
			if (!Scene.loadOpenCV()) {
				Log.e(TAG, "desktop OpenCV is not loaded: no face is found");
				return null;
			}
			String path = cascadePath();
			if (path == null) {
				Log.e(TAG, "no LBP cascade (" + PROJECT_CASCADE + ", " + DEBIAN_CASCADE + "): no face is found");
				return null;
			}
			CascadeClassifier classifier = new CascadeClassifier(path);
			if (classifier.empty()) {
				Log.e(TAG, "cascade " + path + " did not load: no face is found");
				return null;
			}
			sClassifier = classifier;
		}
		return sClassifier;
	}

	private static String cascadePath() {
		String[] candidates = { System.getProperty(CASCADE_PROPERTY), PROJECT_CASCADE, DEBIAN_CASCADE };
		for (String candidate : candidates) {
			if (candidate != null && new File(candidate).isFile()) {
				return new File(candidate).getAbsolutePath();
			}
		}
		return null;
	}
}
