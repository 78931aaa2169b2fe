/*
 * Test-side stand-in support: the camera is a device the host lacks, so the scene in front of the
 * camera is a picture file named by the system property facecn.camera.scene. The work is done with
 * the desktop OpenCV of org.openpnp:opencv.
 */
package com.lannelix.facecn.stubs;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.util.Arrays;

/**
 * The scene picture, turned into camera preview frames (NV21).
 */
public final class Scene {

	public static final String SCENE_PROPERTY = "facecn.camera.scene";

	private static Boolean sOpenCV;

	private static String sCacheKey;
	private static byte[] sCacheFrame;

	private Scene() {
	}

	/**
	 * Loads the desktop OpenCV natives once per class loader (that is, once per Robolectric
	 * sandbox); false when they cannot be loaded.
	 */
	public static synchronized boolean loadOpenCV() {
		if (sOpenCV == null) {
			try {
				nu.pattern.OpenCV.loadLocally();
				Core.getVersionString();
				sOpenCV = Boolean.TRUE;
			} catch (Throwable t) {
				System.err.println("Scene: desktop OpenCV not loaded: " + t);
				sOpenCV = Boolean.FALSE;
			}
		}
		return sOpenCV.booleanValue();
	}

	/** The scene file, or null when the property is unset or the file unreadable (a covered lens). */
	public static File sceneFile() {
		String path = System.getProperty(SCENE_PROPERTY);
		if (path == null || path.isEmpty()) {
			return null;
		}
		File file = new File(path);
		return file.isFile() && file.canRead() ? file : null;
	}

	/**
	 * One NV21 preview frame of width x height (both even) as a sensor mounted at
	 * sensorOrientation degrees sees the scene: the picture turned counter-clockwise by that angle
	 * (so that the app's clockwise turn by the same angle makes it upright), scaled to fit inside
	 * the frame and centred on black. A fresh array at each call; null when there is no scene.
	 */
	public static byte[] nv21Frame(int width, int height, int sensorOrientation) {
		File file = sceneFile();
		if (file == null || width <= 0 || height <= 0 || (width & 1) != 0 || (height & 1) != 0) {
			return null;
		}
		String key = file.getAbsolutePath() + "|" + file.lastModified() + "|" + file.length()
				+ "|" + width + "x" + height + "|" + sensorOrientation;
		synchronized (Scene.class) {
			if (!key.equals(sCacheKey)) {
				sCacheFrame = null;
				sCacheKey = key;
				if (loadOpenCV()) {
					sCacheFrame = makeNv21(file.getPath(), width, height, sensorOrientation);
				}
			}
			// A live camera gives new content each frame; here every frame is the same still
			// picture, copied so a callback can write into it.
			return sCacheFrame == null ? null : Arrays.copyOf(sCacheFrame, sCacheFrame.length);
		}
	}

	private static byte[] makeNv21(String path, int width, int height, int sensorOrientation) {
		Mat scene = Imgcodecs.imread(path, Imgcodecs.IMREAD_COLOR);
		Mat raw = new Mat();
		Mat scaled = new Mat();
		Mat frame = Mat.zeros(height, width, CvType.CV_8UC3);
		Mat yuv = new Mat();
		try {
			if (scene.empty()) {
				return null;
			}
			switch (((sensorOrientation % 360) + 360) % 360) {
			case 90:
				Core.rotate(scene, raw, Core.ROTATE_90_COUNTERCLOCKWISE);
				break;
			case 180:
				Core.rotate(scene, raw, Core.ROTATE_180);
				break;
			case 270:
				Core.rotate(scene, raw, Core.ROTATE_90_CLOCKWISE);
				break;
			default:
				scene.copyTo(raw);
			}

			double s = Math.min(width / (double) raw.cols(), height / (double) raw.rows());
			int sw = Math.max(1, Math.min(width, (int) Math.round(raw.cols() * s)));
			int sh = Math.max(1, Math.min(height, (int) Math.round(raw.rows() * s)));
			Imgproc.resize(raw, scaled, new Size(sw, sh), 0, 0,
					s < 1 ? Imgproc.INTER_AREA : Imgproc.INTER_LINEAR);
			int x0 = (width - sw) / 2;
			int y0 = (height - sh) / 2;
			Mat roi = frame.submat(y0, y0 + sh, x0, x0 + sw);
			scaled.copyTo(roi);
			roi.release();

			// I420: Y plane, then U (quarter size), then V; NV21 is Y, then V and U interleaved.
			Imgproc.cvtColor(frame, yuv, Imgproc.COLOR_BGR2YUV_I420);
			int ySize = width * height;
			int cSize = ySize / 4;
			byte[] i420 = new byte[ySize + 2 * cSize];
			yuv.get(0, 0, i420);
			byte[] nv21 = new byte[ySize + 2 * cSize];
			System.arraycopy(i420, 0, nv21, 0, ySize);
			for (int i = 0; i < cSize; i++) {
				nv21[ySize + 2 * i] = i420[ySize + cSize + i];
				nv21[ySize + 2 * i + 1] = i420[ySize + i];
			}
			return nv21;
		} finally {
			scene.release();
			raw.release();
			scaled.release();
			frame.release();
			yuv.release();
		}
	}
}
