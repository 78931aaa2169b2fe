/*
 * Test-side stand-in for the native JPEG encoder behind android.graphics.YuvImage, which
 * Robolectric lacks (compressToJpeg returns false with no bytes, in legacy and native graphics
 * alike). CameraInterface turns the camera's NV21 preview frames into Bitmaps through it. The work
 * is done with the desktop OpenCV of org.openpnp:opencv.
 */
package com.lannelix.facecn.stubs;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;

/**
 * YuvImage.compressToJpeg keeps its own checks (format, rectangle, quality, stream) and its
 * rectangle rounding; this shadow does the encoding of the rectangle it hands on, for NV21 and
 * YUY2, as a baseline JPEG of the given quality.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

	@Implementation
	protected static boolean nativeCompressToJpeg(byte[] oriYuv, int format, int width, int height,
			int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
		if (!Scene.loadOpenCV() || width <= 0 || height <= 0) {
			return false;
		}
		Mat yuv = null;
		Mat bgr = new Mat();
		MatOfByte jpeg = new MatOfByte();
		try {
			if (format == ImageFormat.NV21) {
				// Y rows, then the interleaved V/U rows (one per two Y rows), packed contiguously.
				byte[] packed = new byte[width * height * 3 / 2];
				for (int row = 0; row < height; row++) {
					System.arraycopy(oriYuv, offsets[0] + row * strides[0], packed, row * width, width);
				}
				for (int row = 0; row < height / 2; row++) {
					System.arraycopy(oriYuv, offsets[1] + row * strides[1], packed,
							width * height + row * width, width);
				}
				yuv = new Mat(height * 3 / 2, width, CvType.CV_8UC1);
				yuv.put(0, 0, packed);
				Imgproc.cvtColor(yuv, bgr, Imgproc.COLOR_YUV2BGR_NV21);
			} else if (format == ImageFormat.YUY2) {
				byte[] packed = new byte[width * height * 2];
				for (int row = 0; row < height; row++) {
					System.arraycopy(oriYuv, offsets[0] + row * strides[0], packed, row * width * 2,
							width * 2);
				}
				yuv = new Mat(height, width, CvType.CV_8UC2);
				yuv.put(0, 0, packed);
				Imgproc.cvtColor(yuv, bgr, Imgproc.COLOR_YUV2BGR_YUY2);
			} else {
				return false;
			}
			if (!Imgcodecs.imencode(".jpg", bgr, jpeg,
					new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, quality))) {
				return false;
			}
			// The whole JPEG is written at once; tempStorage, which the platform encoder uses as
			// its write buffer, is left unused.
			stream.write(jpeg.toArray());
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (yuv != null) {
				yuv.release();
			}
			bgr.release();
			jpeg.release();
		}
	}
}
