/*
 * Stand-in for OpenCV's Android part (org.opencv.android), whose native libraries exist only for
 * Android: it does the same work with the desktop OpenCV of org.openpnp:opencv.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Mat to Bitmap conversion, done in Java over the pixels.
 */
public class Utils {

	/**
	 * Copies the pixels of the Mat into the Bitmap, as OpenCV for Android does: the Mat must be
	 * CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA), the Bitmap ARGB_8888 or RGB_565 and of the
	 * same size as the Mat; otherwise a CvException is thrown. The pixels go in through
	 * Bitmap.setPixels, which takes colours with straight (not premultiplied) alpha.
	 */
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		if (mat == null || bmp == null) {
			throw new IllegalArgumentException("mat == null or bmp == null");
		}
		int w = mat.cols();
		int h = mat.rows();
		if (mat.dims() != 2 || bmp.getWidth() != w || bmp.getHeight() != h) {
			throw new CvException("Utils.matToBitmap: Mat " + w + "x" + h
					+ " and Bitmap " + bmp.getWidth() + "x" + bmp.getHeight() + " differ in size");
		}
		Bitmap.Config config = bmp.getConfig();
		if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565) {
			throw new CvException("Utils.matToBitmap: unsupported Bitmap config " + config);
		}

		Mat rgba = new Mat();
		try {
			int type = mat.type();
			if (type == CvType.CV_8UC4) {
				mat.copyTo(rgba);
			} else if (type == CvType.CV_8UC3) {
				Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
			} else if (type == CvType.CV_8UC1) {
				Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
			} else {
				throw new CvException("Utils.matToBitmap: unsupported Mat type " + CvType.typeToString(type));
			}

			byte[] bytes = new byte[w * h * 4];
			rgba.get(0, 0, bytes);
			int[] pixels = new int[w * h];
			// OpenCV for Android writes the Bitmap's memory in native code; here the RGBA bytes
			// are packed into ARGB ints for setPixels.
			for (int i = 0, j = 0; i < pixels.length; i++, j += 4) {
				int r = bytes[j] & 0xff;
				int g = bytes[j + 1] & 0xff;
				int b = bytes[j + 2] & 0xff;
				int a = bytes[j + 3] & 0xff;
				pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
			}
			bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		} finally {
			rgba.release();
		}
	}
}
